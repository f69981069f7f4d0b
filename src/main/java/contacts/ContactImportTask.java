/*
 * Imports vCard or CSV files into the contact store on a background thread and reports the outcome
 * on the Swing thread. run walks the files in order and opens each through the ContactTransfer.
 * For CSV files it first checks the header, then lets the importer fill one reusable contact and
 * three address records per entry. Each entry is optionally checked for a duplicate name and saved
 * through a remote procedure whose parameters hold the contact and all three addresses. The
 * counters and failed flag written by run are read by runSwingUpdate, which shows a summary and
 * refreshes the screen unless failed is set.
 */
package contacts;

import common.ContactSettings;
import model.data.AddressRecord;
import model.data.Contact;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.BackgroundTask;
import com.uvc.ui.MessageDialogs;
import com.uvc.utils.CSVParser;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Imports contact files in the background.
 */
class ContactImportTask implements BackgroundTask {
  final File[] files;
  final int accountId;
  final ContactImportDialog progress;
  final ContactTransfer importer;
  final String dateFormatPattern;
  final GlobalPoolInterface connection;
  final AbstractApplication application;
  final RefreshScreenInterface refresher;
  final boolean checkDuplicates;
  /**
   * Totals across every file; their sum is the processed-entry count passed with each progress
   * update.
   */
  int importedCount;
  int skippedCount;
  /**
   * Reset for each opened file and set only by the header check, so after run it reflects the last
   * file that was opened.
   */
  boolean failed;

  ContactImportTask(ContactTransfer importer, AbstractApplication application, String dateFormatPattern,
                    File[] files, final ContactImportDialog progress, GlobalPoolInterface connection,
                    int accountId, boolean checkDuplicates, RefreshScreenInterface refresher) {
    this.importer = importer;
    this.application = application;
    this.dateFormatPattern = dateFormatPattern;
    this.files = files;
    this.progress = progress;
    this.connection = connection;
    this.accountId = accountId;
    this.checkDuplicates = checkDuplicates;
    this.refresher = refresher;
    failed = false;
    importedCount = 0;
    skippedCount = 0;
  }

  /**
   * Runs on a background thread.
   */
  @Override
  public void run() {
    int bytesLoaded = 0;
    boolean isCSV;
    final ContactSettings prefData = (ContactSettings) application.getUserPreferenceData();
    final SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatPattern);

    for (final File f: files) {
      // Stop requests and disconnects are checked between files here; stop requests are checked
      // again before each entry.
      if (progress.isStopRequested() || connection.isDisconnected()) {
        break;
      }
      final FileInputStream fStream = importer.openInputStream(f);
      if (fStream != null) {
        isCSV = f.getName().toLowerCase().endsWith(".csv");
        final CSVParser csvParser = new CSVParser();
        // One loader per file. Its contact and address objects are refilled for each entry, so the
        // fixed values set below stay in place for that file unless the importer overwrites them.
        final ContactRecordLoader recLoader = new ContactRecordLoader(application);
        final Contact contact = recLoader.contact;
        final AddressRecord homeAddr = recLoader.homeAddress;
        final AddressRecord bizAddr = recLoader.businessAddress;
        final AddressRecord otherAddr = recLoader.otherAddress;
        String entryInfo;

        contact.tableRef = 100;
        contact.userCode = accountId;
        contact.recordType = 1;
        contact.status = 1;
        contact.bitFlags = 1;
        final RemoteProcedureInterface contactExists = connection.getRemoteProcedure("GV_ABContactExists", 2, null);
        // The parameter count is one leading value plus the field counts of the contact and the
        // three addresses. This matches the offsets used when saving.
        final RemoteProcedureInterface saveRecord = connection.getRemoteProcedure("GV_ABContact_Trx_800",
                  1 + contact.getNumFields() + homeAddr.getNumFields() + bizAddr.getNumFields() +
                  otherAddr.getNumFields(), null);
        saveRecord.setShowWarningMessage(false);

        failed = false;
        try {                 // check the CSV header
          if (isCSV) {
            // For CSV files the first line must parse into at least one column. A missing line,
            // zero columns or any exception marks the file failed and skips the entry loop.
            String headerText = NetworkUtils.readLine(importer.reader, 1000000);
            if (headerText == null || csvParser.parse(headerText) == 0) {
              failed = true;
            }
          }
        } catch (final Throwable e) {
          UVCLogger.logException(e, "doImport: " + e, false);
          failed = true;
        }
        if (failed) {
          progress.appendProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Invalid_Header._Import_failed."),
                    bytesLoaded, importedCount + skippedCount);
        } else {
          progress.appendProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_in_progress._Please_wait..."),
                    bytesLoaded, importedCount + skippedCount);
        }
        /*
         * iterate through the file
         */
        trans_failed: while (!failed) {
          if (progress.isStopRequested()) {
            progress.appendProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_cancelled..."),
                      0, importedCount + skippedCount);
            break;
          }
          entryInfo = null;
          final ArrayList<String> errors = new ArrayList<>(1);
          try {
            if (!isCSV) {            // parse the record entry
              if (!importer.applyVCardToContact(recLoader, application)) {
                break trans_failed;
              }
            } else {      // parse the CSV entry
              if (!importer.mapCsvRecord(recLoader, csvParser, dateFormatter, errors, application)) {
                break trans_failed;
              }
              // Only the first mapping error is reported for the entry, and the entry is still
              // saved.
              if (errors.size() > 0) {
                entryInfo = errors.get(0);
              }
            }
            boolean shouldSave = true;
            // Duplicates are matched on first and last name only. A match counts as skipped, and
            // the entry is not saved.
            if (checkDuplicates) {
              contactExists.setParamValue(0, contact.firstName);
              contactExists.setParamValue(1, contact.lastName);
              contactExists.executeQuery(true);
              if (contactExists.moveNext()) {
                entryInfo = LocaleUtils.getString("Resources/Contact/LocaleInfo", "Contact_exists:") + ' '
                          + contact.firstName + ' ' + contact.lastName;
                shouldSave = false;
                ++skippedCount;
              }
            }
            if (shouldSave) {
              // Failing the space check ends only the current file; the next file is still
              // attempted.
              if (!prefData.checkAvailableSpace(4, accountId, true, true)) {
                break trans_failed;
              }
              // Parameters are filled in sequence: slot 0 first, then the contact from slot 1,
              // then each address right after the previous one. Example: with 10 contact fields
              // and 8 home fields, home starts at 11, business at 19, and other at 19 plus the
              // business count.
              saveRecord.setParamValue(0, (short) 0);
              contact.setParamValues(saveRecord, 1);
              homeAddr.setParamValues(saveRecord, 1 + contact.getNumFields());
              bizAddr.setParamValues(saveRecord, 1 + contact.getNumFields() + homeAddr.getNumFields());
              otherAddr.setParamValues(saveRecord,
                        1 + contact.getNumFields() + homeAddr.getNumFields() + bizAddr.getNumFields());
              // A return of 0 counts as success: used space is updated and the entry is counted.
              // Any other return leaves the counters unchanged and reports the contact's name.
              if (saveRecord.executeSql(2) == 0) {
                prefData.updateUsedSpace(4, accountId, false);
                ++importedCount;
              } else {
                entryInfo = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_failed_for:") + ' '
                          + contact.firstName + ' ' + contact.lastName;
              }
            }
          } catch (final Throwable e) {
            UVCLogger.logException(e, "doImport: " + e, false);
            // An earlier message, such as a mapping error, is kept; the exception message is used
            // only when none was set.
            if (entryInfo == null) {
              entryInfo = LocaleUtils.getString("Resources/Contact/LocaleInfo", "Exception_in_contact_entry:") + ' '
                           + contact.firstName + ' ' + contact.lastName;
            }
          }
          try {
            // The position is estimated as the bytes of earlier files plus what has been consumed
            // of this one. Example: 5000 bytes done before and a 2000-byte file with 1500 still
            // available gives 5500.
            progress.appendProgress(entryInfo, (int) (bytesLoaded + f.length() - fStream.available()),
                      importedCount + skippedCount);
          } catch (final Throwable e) {
          }
        }
        // After each file the running total advances by its full length, however much was actually
        // read.
        bytesLoaded = (int) (bytesLoaded + f.length());
        importer.closeReader();
        contactExists.close();
        saveRecord.close();
      } else {
        // A file that cannot be opened still advances the byte total, so progress moves past it.
        bytesLoaded = (int) (bytesLoaded + f.length());
        progress.appendProgress("Failed to open file: " + f.getName(), bytesLoaded, importedCount + skippedCount);
      }
    }
  }

  /**
   * Called when task completes on Swing thread.
   */
  @Override
  public void runSwingUpdate() {
    // The summary and screen refresh happen only when the last opened file passed its header
    // check.
    if (!failed) {
      final String importResults = Integer.toString(skippedCount) + ' ' +
               LocaleUtils.getString("Resources/Contact/LocaleInfo", "Entries_Skipped_(Contact_exists)") +
              '\n' + Integer.toString(importedCount) + ' ' +
              LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Entries_Imported_Successfully...");
      MessageDialogs.showMessage(progress, importResults,
              LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, false);
      refresher.refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);
    }
    // Runs whether or not the summary was shown, ending the dialog's running state.
    progress.setImportRunning(false, 0);
  }
}
