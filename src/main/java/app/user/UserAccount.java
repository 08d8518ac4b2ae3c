/*
 * Supplies the current account's id, name, token and app key.
 */
package app.user;

public interface UserAccount {

    String getUserId();

    String getUserName();

    String getToken();

    String getAppKey();
}
