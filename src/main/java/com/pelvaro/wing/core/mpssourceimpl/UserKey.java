/*
 * Identifies a user by token class, the identity's account, authority and authority type, plus a
 * copied password for password-based tokens, so two tokens match only with the same credentials.
 * makeUserKey is the only way to create one, and it returns null when the token or its identity is
 * null. After destroy, the password copy is zeroed and equals, hashCode, toString and destroy
 * throw IllegalStateException.
 */
package com.pelvaro.wing.core.mpssourceimpl;

import com.pelvaro.authentication.AccountIdentity;
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.PasswordBasedToken;
import com.pelvaro.wing.util.CtxArrays;
import com.pelvaro.wing.util.Strings;

class UserKey {

    private Class tokenClass;
    private transient char[] password;
    private AccountIdentity identity;
    private boolean valid;

    /**
     * For tokens that are not password-based, password stays null.
     */
    private UserKey(AccessToken token, AccountIdentity identity) {
        tokenClass = token.getClass();
        if (token instanceof PasswordBasedToken) {
            password = ((PasswordBasedToken) token).getPassword().toCharArray();
        }
        this.identity = identity;
        valid = true;
    }

    public static UserKey makeUserKey(AccessToken token) {
        UserKey userKey = null;
        if (token != null) {
            AccountIdentity identity = token.getAccountIdentity();
            if (identity != null) {
                userKey = new UserKey(token, identity);
            }
        }
        return userKey;
    }

    private String getAccount() {
        return identity.getAccount();
    }

    private String getAuthority() {
        return identity.getAuthority();
    }

    private String getAuthorityType() {
        return identity.getAuthorityType();
    }

    public boolean equals(Object o) {
        checkValid();
        if (o instanceof UserKey) {
            UserKey other = (UserKey) o;
            other.checkValid();
            // The password takes part in equality, so the same account with a different password
            // is a different key and misses the cache.
            if (other.tokenClass.equals(tokenClass)
                    && Strings.equals(other.getAccount(), getAccount())
                    && Strings.equals(other.getAuthority(), getAuthority())
                    && Strings.equals(other.getAuthorityType(), getAuthorityType())
                    && CtxArrays.equals(other.password, password)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built from the fields that equals compares, so equal keys hash alike.
     */
    public int hashCode() {
        // The password is left out of the hash; keys that are equal still share these four fields.
        checkValid();
        return (tokenClass.getName() + "|" + getAccount() + "|" + getAuthority() + "|" + getAuthorityType()).hashCode();
    }

    public String toString() {
        checkValid();
        // The password itself is never printed; it is masked as "****", or left empty when absent.
        return new StringBuffer("UserKey(").append(identity.toString()).append(",").append((password == null)?"":"****").append(")").toString();
    }

    public void destroy() {
        // A second destroy throws here, because valid is already false.
        checkValid();
        valid = false;
        if (password != null) {
            // The array is zeroed in place before the reference is dropped.
            for (int i=0; i<password.length; i++) {
                password[i] = 0;
            }
        }
        password = null;
    }

    private void checkValid() {
        if (!valid) {
            throw new IllegalStateException("Method called on destroyed UserKey");
        }
    }

}

// end UserKey.java
