// Stand-in for the host framework's com.uvc.services.UserPreferenceDataInterface (the host is not available).
package com.uvc.services;

import com.uvc.data.CategoryData;

public interface UserPreferenceDataInterface {

    enum StoreType { LOCALSTORE, REMOTESTORE }

    boolean isSubscribedUser(String level, boolean showMessage, String message, Object parent);

    CategoryData[] getCategoryData(CategoryData.ViewType viewType);

    boolean checkAvailableSpace(int module, int userCode, boolean showMessage, boolean adding);

    int getNoteSizeLimit(int module);

    String[] getModuleCustomFieldsTemplates(int module, int userCode);

    // The host stores the user's preference data when a preference page changed it.
    void savePreferences();
}
