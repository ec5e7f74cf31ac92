package net.renrira.secmail.mail;

import java.util.ArrayList;

/**
 * 一次 fetch 要取的 FetchItem 集合.
 */
public class FetchProfile extends ArrayList<FetchItem> {
}
