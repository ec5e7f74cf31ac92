/*
 * Reads provider and server settings from bundled XML resources with a pull parser.
 * getServerFromXml finds a mail element whose domain matches and returns the server attribute of
 * the first child tag named by type. findProvider builds a Provider from the first provider
 * element whose domain matches. guessProvider builds one from the domain alone, using imap. and
 * smtp. host names. Attribute values may be literal text or string resource references, and parse
 * errors are logged and turned into null.
 */
package net.renrira.secmail.activity.setup;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.renrira.secmail.R;
import net.renrira.secmail.helper.Logger;
import org.xmlpull.v1.XmlPullParser;

public final class ProviderLookup {
    private static String getXmlAttribute(Context context, XmlResourceParser xml, String name) {
        int resId = xml.getAttributeResourceValue(null, name, 0);
        if (resId == 0) {
            return xml.getAttributeValue(null, name);
        }
        return context.getString(resId);
    }

    /**
     * Domain matching ignores case, but type must match the tag name exactly. Returns null when
     * nothing matches or parsing fails.
     */
    public static String getServerFromXml(Context context, String searchDomain, String type) {
        try {
            XmlResourceParser xml = context.getResources().getXml(R.xml.mail_server_settings);
            boolean matchedDomain = false;
            while (true) {
                int xmlEventType = xml.next();
                if (xmlEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (xmlEventType == XmlPullParser.START_TAG && "mail".equals(xml.getName()) && searchDomain.equalsIgnoreCase(getXmlAttribute(context, xml, "domain"))) {
                    // The flag is cleared when this mail element closes. A type tag that belongs to
                    // a later mail element therefore does not match.
                    matchedDomain = true;
                } else if (xmlEventType == XmlPullParser.START_TAG && type.equals(xml.getName()) && matchedDomain) {
                    return getXmlAttribute(context, xml, "server");
                } else {
                    if (xmlEventType == XmlPullParser.START_TAG && type.equals(xml.getName()) && matchedDomain) {
                        return getXmlAttribute(context, xml, "server");
                    }
                    if (xmlEventType == XmlPullParser.START_TAG && type.equals(xml.getName()) && matchedDomain) {
                        return getXmlAttribute(context, xml, "server");
                    }
                    if (xmlEventType == XmlPullParser.END_TAG && "mail".equals(xml.getName())) {
                        matchedDomain = false;
                    }
                }
            }
        } catch (Exception e) {
            // Any parser or resource error ends the scan and gives null, the same as no match.
            Logger.e("secmail", "Error while trying to load mail server settings.", e);
        }
        return null;
    }

    /**
     * The id argument is compared, ignoring case, against each provider's domain attribute, not
     * its id attribute. Incoming and outgoing tags are collected only after a match. The
     * provider's end tag picks the entries at the current indices and returns. A matched provider
     * with no incoming or outgoing entries throws IndexOutOfBoundsException, which the catch logs
     * and turns into null.
     */
    public static Provider findProvider(Context context, String id) {
        try {
            XmlResourceParser xml = context.getResources().getXml(R.xml.providers);
            Provider curProvider = null;
            while (true) {
                int xmlEventType = xml.next();
                if (xmlEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (xmlEventType == XmlPullParser.START_TAG && "provider".equals(xml.getName()) && id.equalsIgnoreCase(getXmlAttribute(context, xml, "domain"))) {
                    curProvider = new Provider();
                    curProvider.id = getXmlAttribute(context, xml, "id");
                    curProvider.label = getXmlAttribute(context, xml, "label");
                    curProvider.domain = getXmlAttribute(context, xml, "domain");
                    curProvider.note = getXmlAttribute(context, xml, "note");
                    curProvider.needsSsl = getXmlAttribute(context, xml, "needssl");
                } else if (xmlEventType == XmlPullParser.START_TAG && "incoming".equals(xml.getName()) && curProvider != null) {
                    // A malformed uri attribute makes new URI throw URISyntaxException, which ends
                    // the whole lookup with null.
                    curProvider.incomingUris.add(new URI(getXmlAttribute(context, xml, "uri")));
                    curProvider.incomingUsernames.add(getXmlAttribute(context, xml, "username"));
                } else if (xmlEventType == XmlPullParser.START_TAG && "outgoing".equals(xml.getName()) && curProvider != null) {
                    curProvider.outgoingUris.add(new URI(getXmlAttribute(context, xml, "uri")));
                    curProvider.outgoingUsernames.add(getXmlAttribute(context, xml, "username"));
                } else if (xmlEventType == XmlPullParser.END_TAG && "provider".equals(xml.getName()) && curProvider != null) {
                    // incomingIndex and outgoingIndex are still 0 here, so the first server listed
                    // of each kind becomes the chosen one.
                    curProvider.incomingUri = (URI) curProvider.incomingUris.get(curProvider.incomingIndex);
                    curProvider.incomingUsername = (String) curProvider.incomingUsernames.get(curProvider.incomingIndex);
                    curProvider.outgoingUri = (URI) curProvider.outgoingUris.get(curProvider.outgoingIndex);
                    curProvider.outgoingUsername = (String) curProvider.outgoingUsernames.get(curProvider.outgoingIndex);
                    return curProvider;
                }
            }
        } catch (Exception e) {
            Logger.e("secmail", "Error while trying to load provider settings.", e);
        }
        return null;
    }

    /**
     * Example: domain "mail.example.org" gives id "mail" and label "MAIL". It also gives incoming
     * imap+ssl+://imap.mail.example.org and outgoing smtp+ssl+://smtp.mail.example.org, both with
     * the "$email" username template.
     */
    public static Provider guessProvider(String domain) {
        Provider provider = new Provider();
        String[] domainFront = domain.split("\\.");
        provider.id = domainFront[0].trim();
        // Locale.US keeps the upper-casing independent of the device language, for example
        // avoiding Turkish dotted capital I.
        provider.label = domainFront[0].trim().toUpperCase(Locale.US);
        provider.domain = domain;
        try {
            provider.incomingUri = new URI(new StringBuilder("imap+ssl+://imap.").append(domain).toString());
            provider.incomingUris.add(provider.incomingUri);
            provider.incomingUsername = "$email";
            provider.incomingUsernames.add(provider.incomingUsername);
            provider.outgoingUri = new URI(new StringBuilder("smtp+ssl+://smtp.").append(domain).toString());
            provider.outgoingUris.add(provider.outgoingUri);
            provider.outgoingUsername = "$email";
            provider.outgoingUsernames.add(provider.outgoingUsername);
            return provider;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String[] getProviderDomains(Context context) {
        try {
            XmlResourceParser xml = context.getResources().getXml(R.xml.providers);
            List<String> domainList = new ArrayList();
            while (true) {
                int xmlEventType = xml.next();
                if (xmlEventType == XmlPullParser.END_DOCUMENT) {
                    return (String[]) domainList.toArray(new String[domainList.size()]);
                }
                if (xmlEventType == XmlPullParser.START_TAG && "provider".equals(xml.getName())) {
                    domainList.add(new StringBuilder("@").append(getXmlAttribute(context, xml, "domain")).toString());
                }
            }
        } catch (Exception e) {
            while (true) {
                // On a parse error the failure is logged and null is returned rather than a
                // partial list.
                Logger.e("secmail", "Error while trying to load provider settings.", e);
                try {
                    return null;
                } catch (Exception e2) {
                    e = e2;
                }
            }
        }
    }
}
