/*
 * Holds one mail provider's server settings. These are the candidate incoming and outgoing URIs
 * with username templates in parallel lists, the chosen URI and template for each side, and the
 * final URIs with credentials. setUserCredentials needs incomingUri, incomingUsername, outgoingUri
 * and outgoingUsername to be set first. It fills the templates from the e-mail address and builds
 * URIs that carry user info.
 */
package net.renrira.secmail.activity.setup;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.renrira.secmail.helper.Logger;

public final class Provider implements Serializable {
    private static final long serialVersionUID = -8306085156340274261L;
    public String domain;
    public String id;
    public URI incomingUri;
    public int incomingIndex = 0;
    public URI incomingUriWithCredentials;
    public String incomingUriString;
    public String incomingUsername;
    Provider parent;
    /**
     * This list is parallel to incomingUsernames: the template at index i belongs to the URI at
     * index i.
     */
    public List incomingUris = new ArrayList();
    public List incomingUsernames = new ArrayList();
    public String label;
    public String needsSsl;
    public String note;
    public URI outgoingUri;
    public URI outgoingUriWithCredentials;
    public String outgoingUriString;
    public String outgoingUsername;
    public List outgoingUris = new ArrayList();
    public List outgoingUsernames = new ArrayList();
    public int outgoingIndex = 0;

    private String replaceVariables(String original, String email, String username) {
        return original.replaceAll("\\$email", email).replaceAll("\\$user", username).replaceAll("\\$domain", this.domain);
    }

    private static URI withUserInfo(URI original, String username, String password) throws URISyntaxException {
        // Keeps the scheme, host and port but drops the path, query and fragment, and sets
        // username:password as the user info.
        return new URI(original.getScheme(), new StringBuilder(String.valueOf(username)).append(":").append(password).toString(), original.getHost(), original.getPort(), null, null, null);
    }

    private boolean selectServer(boolean usePop) {
        String lookFor = usePop ? "pop" : "imap";
        int i = 0;
        for (URI uri : (List<URI>) this.incomingUris) {
            if (uri.getScheme().contains(lookFor)) {
                this.incomingUri = uri;
                this.incomingUsername = (String) this.incomingUsernames.get(i);
                return true;
            }
            i++;
        }
        return false;
    }

    public final void setUserCredentials(String email, String password) throws URISyntaxException {
        // The username is the part before the first '@'. An address with no '@' uses the whole
        // string.
        String username = email.split("@")[0];
        try {
            String encodedUsername = URLEncoder.encode(username, "UTF-8");
            String encodedPassword = URLEncoder.encode(password, "UTF-8");
            // The $user variable gets the URL-encoded username, while $email gets the address as
            // given. Encoding keeps reserved characters intact inside the URI user info.
            this.incomingUriString = replaceVariables(this.incomingUsername, email, encodedUsername);
            this.incomingUriWithCredentials = withUserInfo(this.incomingUri, this.incomingUriString, encodedPassword);
            this.outgoingUriString = replaceVariables(this.outgoingUsername, email, encodedUsername);
            this.outgoingUriWithCredentials = withUserInfo(this.outgoingUri, this.outgoingUriString, encodedPassword);
        } catch (UnsupportedEncodingException use) {
            Logger.e("secmail", "Couldn't urlencode username or password.", use);
        }
    }
}
