/*
 * Login module base that asks the callback handler for a user name and a password in a single call
 * and passes both to the subclass's check.
 */
package org.n52.security.authentication.loginmodule;

import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

/**
 * A login module that authenticates with a user name and a password.
 */
public abstract class AbstractPasswordLoginModule extends AbstractLoginModule {
    private static final long serialVersionUID = 3551209489427213378L;

    @Override
    protected boolean performLogin() throws LoginException {
        NameCallback nameCallback = new NameCallback("user name: ");
        PasswordCallback passwordCallback = new PasswordCallback("password: ", false);
        handleCallbacks(nameCallback, passwordCallback);
        // Both values are null when the handler leaves the callbacks unanswered; the subclass's
        // boolean becomes the module's login result.
        return login(nameCallback.getName(), passwordCallback.getPassword());
    }

    protected abstract boolean login(String username, char[] password) throws LoginException;
}
