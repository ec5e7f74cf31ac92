/*
 * Three integer constants for XML names, valued 2131034112 to 2131034114 in name order.
 */
package net.renrira.secmail;

public final class XmlResources {
	public static final int mail_server_settings = 2131034112;
	public static final int providers = 2131034113;
	public static final int searchable = 2131034114;
}
