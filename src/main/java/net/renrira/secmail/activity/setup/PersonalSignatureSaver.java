/*
 * Reads the signature text box when run, not at construction, and hands the text to the activity
 * to save.
 */
package net.renrira.secmail.activity.setup;

final class PersonalSignatureSaver implements Runnable {
    final PersonalSignatureSetupActivity activity;

    PersonalSignatureSaver(PersonalSignatureSetupActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void run() {
        this.activity.saveSignature(this.activity.signatureEdit.getText().toString());
    }
}
