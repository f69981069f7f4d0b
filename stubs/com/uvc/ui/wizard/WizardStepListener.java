// Stand-in for the host framework's com.uvc.ui.wizard.WizardStepListener (the host is not available).
// The pages of a wizard, driven by WizardNavigation's buttons.
package com.uvc.ui.wizard;

public interface WizardStepListener {
    int nextPage(int currentPage);

    int previousPage(int currentPage);

    boolean isLastPage(int currentPage);

    int getPageCount();

    void onCancel();

    void onHide();
}
