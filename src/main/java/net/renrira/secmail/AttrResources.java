/*
 * Gives fixed int identifiers, all with the prefix 0x7f01, to named attributes: two for a wheel,
 * icons for actions and menus, colors and backgrounds for lists, message views and the composer,
 * spacing and layout settings, a pull-to-refresh group, and two for show mode and drag edge. Each
 * is a static final int constant, so other classes compile the number in directly and must be
 * rebuilt if it changes. The low parts run from 0x00 to 0x4e with each used once.
 */
package net.renrira.secmail;

public final class AttrResources {

	// wheel
	public static final int wheel_size = 0x7f010000;
	public static final int pointer_size = 0x7f010001;
	
	/**
	 * The icon attributes take consecutive numbers in declaration order, from 0x02 for iconFolder
	 * to 0x22 for iconActionRequestReadReceipt.
	 */
	public static final int iconFolder = 0x7f010002;
	public static final int iconListItemMenu = 0x7f010003;
	public static final int iconMenuInfoDetails = 0x7f010004;
	public static final int iconActionAddAttachment = 0x7f010005;
	public static final int iconActionAddCcBcc = 0x7f010006;
	public static final int iconActionArchive = 0x7f010007;
	public static final int iconActionCompose = 0x7f010008;
	public static final int iconActionDelete = 0x7f010009;
	public static final int iconActionMove = 0x7f01000a;
	public static final int iconActionCopy = 0x7f01000b;
	public static final int iconActionNextMessage = 0x7f01000c;
	public static final int iconActionPreviousMessage = 0x7f01000d;
	public static final int iconActionRefresh = 0x7f01000e;
	public static final int iconActionSearch = 0x7f01000f;
	public static final int iconActionSearchFolder = 0x7f010010;
	public static final int iconActionSend = 0x7f010011;
	public static final int iconActionSettings = 0x7f010012;
	public static final int iconActionSingleMessageOptions = 0x7f010013;
	public static final int iconActionSort = 0x7f010014;
	public static final int iconActionSpam = 0x7f010015;
	public static final int iconActionFlag = 0x7f010016;
	public static final int iconActionUnflag = 0x7f010017;
	public static final int iconActionMarkAsRead = 0x7f010018;
	public static final int iconActionMarkAsUnread = 0x7f010019;
	public static final int iconActionRemoteSearch = 0x7f01001a;
	public static final int iconActionAbout = 0x7f01001b;
	public static final int iconActionAdd = 0x7f01001c;
	public static final int iconActionImportExport = 0x7f01001d;
	public static final int iconActionUpload = 0x7f01001e;
	public static final int iconActionSelectAll = 0x7f01001f;
	public static final int iconActionSave = 0x7f010020;
	public static final int iconActionCancel = 0x7f010021;
	public static final int iconActionRequestReadReceipt = 0x7f010022;
	
	/**
	 * The recipient dropdown text colors and the account header background continue the run at
	 * 0x23, 0x24 and 0x25.
	 */
	public static final int textColorPrimaryRecipientDropdown = 0x7f010023;
	public static final int textColorSecondaryRecipientDropdown = 0x7f010024;
	public static final int backgroundColorChooseAccountHeader = 0x7f010025;
	
	public static final int messageListSelectedBackgroundColor = 0x7f010026;
	public static final int messageListReadItemBackgroundColor = 0x7f010027;
	public static final int messageListUnreadItemBackgroundColor = 0x7f010028;
	/**
	 * Out of sequence: this field holds 0x2b, while the two lines after it take 0x29 and 0x2a.
	 * Numbers here cannot be inferred from position.
	 */
	public static final int messageListActiveItemBackgroundColor = 0x7f01002b;
	public static final int messageListThreadCountForegroundColor = 0x7f010029;
	public static final int messageListThreadCountBackground = 0x7f01002a;
	public static final int messageListDividerColor = 0x7f01002c;
	public static final int messageListCheckbox = 0x7f01002d;
	
	/**
	 * From here to the end of the spacing attributes, numbers again follow declaration order, from
	 * 0x2e for the header background up to 0x39 for layout_horizontalSpacing.
	 */
	public static final int messageViewHeaderBackgroundColor = 0x7f01002e;
	public static final int messageViewAttachmentBackground = 0x7f01002f;
	
	public static final int messageComposeAddContactImage = 0x7f010030;
	
	public static final int composerBackgroundColor = 0x7f010031;
	
	public static final int compatDividerVertical = 0x7f010032;
	public static final int compatSelectableItemBackground = 0x7f010033;
	public static final int contactPictureFallbackDefaultBackgroundColor = 0x7f010034;

	public static final int aspect = 0x7f010035;
	public static final int horizontalSpacing = 0x7f010036;
	public static final int verticalSpacing = 0x7f010037;

	public static final int layout_breakLine = 0x7f010038;
	public static final int layout_horizontalSpacing = 0x7f010039;
	
	// PullToRefresh
	public static final int ptrRefreshableViewBackground = 0x7f01003a;
	public static final int ptrHeaderBackground = 0x7f01003b;
	public static final int ptrHeaderTextColor = 0x7f01003c;
	public static final int ptrHeaderSubTextColor = 0x7f01003d;
	public static final int ptrMode = 0x7f01003e;
	public static final int ptrShowIndicator = 0x7f01003f;
	public static final int ptrDrawable = 0x7f010040;
	public static final int ptrDrawableStart = 0x7f010041;
	public static final int ptrDrawableEnd = 0x7f010042;
	public static final int ptrOverScroll = 0x7f010043;
	public static final int ptrHeaderTextAppearance = 0x7f010044;
	public static final int ptrSubHeaderTextAppearance = 0x7f010045;
	public static final int ptrAnimationStyle = 0x7f010046;
	public static final int ptrScrollingWhileRefreshingEnabled = 0x7f010047;
	public static final int ptrListViewExtrasEnabled = 0x7f010048;
	public static final int ptrRotateDrawableWhilePulling = 0x7f010049;
	public static final int ptrAdapterViewBackground = 0x7f01004a;
	/**
	 * ptrDrawableTop and ptrDrawableBottom are declared last in their group and get 0x4b and 0x4c,
	 * after every other ptr attribute.
	 */
	public static final int ptrDrawableTop = 0x7f01004b;
	public static final int ptrDrawableBottom = 0x7f01004c;
	/**
	 * show_mode is declared first but takes 0x4e, the highest value in the class, and drag_edge
	 * below it takes 0x4d.
	 */
	public static final int show_mode = 0x7f01004e;
	public static final int drag_edge = 0x7f01004d;
}
