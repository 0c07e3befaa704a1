/*
 * Holds the constants shared by the authenticator code: the account name and type used with
 * AccountManager, the two auth token types with their display labels, and one shared
 * ServerAuthenticate instance that performs sign-in against the server.
 */
package ir.jalnolin.app.auth;

/**
 * Provides Account specific data common to all the authenticator activities
 */
public class AccountGeneral {

    /** The Account name */
    public static final String ACCOUNT_NAME = "Jalnolin";
    
    /** Account type id */
    public static final String ACCOUNT_TYPE = "ir.jalnolin.app";

    /** Auth token types */
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an Jalnolin account";

    /** Auth token types */
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an Jalnolin account";

    /** Your server authentication implementation */
    public static final ServerAuthenticate sServerAuthenticate = new ParseComServerAuthenticate();
}
