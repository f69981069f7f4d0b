package contacts;

import com.uvc.utils.UVCLogger;

import java.lang.ref.SoftReference;

import javax.swing.ImageIcon;

/**
 * A loader that does the IO involved in fetching a contact's picture.
 */
class ContactImageLoader implements com.uvc.ui.SwingTask {
   /**
    * Creates a new instance. No action will be taken until run() is called.
    * @param owner The panel that caches and shows the photo.
    * @param contact The contact whose details to load.
    */
   ContactImageLoader(CallLogPanel owner, ContactRecord contact) {
      this.owner = owner;
      this.contact = contact;
   }

   /**
    * Loads the contact's details and photo, caches the photo and adds the
    * detail nodes to the contact if it does not have them yet.
    */
   @Override
   public void run() {
      ContactRecordLoader loader = new ContactRecordLoader(owner.application);
      loader.loadAddress(contact.getCode(), contact.getUserCode());
      // A contact id of 0 means the loader found no record, so nothing is cached and no detail
      // nodes are added.
      if (loader.contact.contactId == 0) {
         return;
      }

      // Cache the photo bytes, or an empty array when there is no photo.
      if (loader.photo.imageData == null) {
         owner.iconCache.put(contact, new byte[0]);
      } else {
         owner.iconCache.put(contact, new SoftReference(loader.photo.imageData));
      }

      // addMetaNodes sets the synced flag, so details are added only once per record; later loads
      // only refresh the cached photo.
      if (contact.isSynced()) {
         return;
      }

      contact.addMetaNodes(loader.contact,
                           loader.homeAddress,
                           loader.businessAddress,
                           loader.otherAddress,
                           null,
                           loader.createdByName,
                           loader.followUpMessage,
                           loader.followUpDate);
   }

   /**
    * Runs on the Swing thread: hides the overlay and shows the loaded photo,
    * or a default icon when there is none.
    */
   @Override
   public void runSwingUpdate() {
      owner.overlay.setVisible(false);
      owner.updateAddButton();
      byte[] raw = owner.getCachedBytes(contact);
      // An empty array means there is no photo, so the group or single-contact default icon is
      // shown instead.
      if (raw.length > 0) {
         // Any failure while decoding or scaling is logged, and the label keeps its previous icon.
         try {
            ImageIcon img = new ImageIcon(raw);
            owner.iconLabel.setIcon(new com.uvc.ui.image.ScaledIcon(img.getImage(), 130, null, false));
         } catch (Throwable err) {
            UVCLogger.logException(err, null, true);
         }
      } else {
         if (contact.isGroupContact()) {
            owner.iconLabel.setIcon(owner.recipientIcon);
         } else {
            owner.iconLabel.setIcon(owner.artisticManIcon);
         }
      }
   }

   /** The contact whose details and photo we are loading. */
   final ContactRecord contact;

   /** The panel that owns the photo cache and the icon label. */
   final CallLogPanel owner;
}
