package net.renrira.secmail.crypto;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of verifying one signer: valid when no error was found.
 */
public final class SignerVerifyResult {
    private final List<String> errors = new ArrayList<String>();

    void addError(String error) {
        errors.add(error);
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }
}
