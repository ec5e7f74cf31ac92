/*
 * Groups attribute identifiers into int arrays, one per component name, and pairs them with int
 * constants that are positions in those arrays: a constant named Array_attr holds the index in
 * Array where that attribute's identifier sits. Together the seven arrays cover every integer from
 * 2130771968 to 2130772046 once, with no value shared between two arrays. For each array, its
 * index constants run from zero to its length minus one without gaps, so Array[Array_attr] stays
 * in bounds for every constant defined here. The int constants are inlined into callers at compile
 * time, but the arrays are objects read at run time.
 */
package net.renrira.secmail;

public final class StyleableResources {
	public static final int[] ColorPicker = {2130771968, 2130771969};
	/**
	 * Example: ColorPicker_pointer_size = 1 picks ColorPicker[1], which is 2130771969, and
	 * wheel_size = 0 picks 2130771968.
	 */
	public static final int ColorPicker_pointer_size = 1;
	public static final int ColorPicker_wheel_size = 0;
	public static final int[] FlowLayout = {2130772022, 2130772023};
	/**
	 * A separate array from FlowLayout; it holds the next two values, 2130772024 and 2130772025.
	 */
	public static final int[] FlowLayout_LayoutParams = {2130772024, 2130772025};
	public static final int FlowLayout_LayoutParams_layout_breakLine = 0;
	/**
	 * This constant indexes FlowLayout_LayoutParams, not FlowLayout, so its value 1 selects
	 * 2130772025. By contrast, FlowLayout_horizontalSpacing = 0 selects FlowLayout[0] =
	 * 2130772022, so each attribute name resolves against its own array.
	 */
	public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
	public static final int FlowLayout_horizontalSpacing = 0;
	public static final int FlowLayout_verticalSpacing = 1;
	/**
	 * Holds 51 consecutive values from 2130771970 to 2130772020. The K9Styles_ constants below are
	 * a permutation of 0 through 50, listed by name rather than by index.
	 */
	public static final int[] K9Styles = {2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
			2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984,
			2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993,
			2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002,
			2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011,
			2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020};
	public static final int K9Styles_backgroundColorChooseAccountHeader = 35;
	public static final int K9Styles_compatDividerVertical = 48;
	public static final int K9Styles_compatSelectableItemBackground = 49;
	public static final int K9Styles_composerBackgroundColor = 47;
	/**
	 * Highest index, 50, which selects the array's last element, 2130772020.
	 */
	public static final int K9Styles_contactPictureFallbackDefaultBackgroundColor = 50;
	public static final int K9Styles_iconActionAbout = 25;
	public static final int K9Styles_iconActionAdd = 26;
	public static final int K9Styles_iconActionAddAttachment = 3;
	public static final int K9Styles_iconActionAddCcBcc = 4;
	public static final int K9Styles_iconActionArchive = 5;
	public static final int K9Styles_iconActionCancel = 31;
	public static final int K9Styles_iconActionCompose = 6;
	public static final int K9Styles_iconActionCopy = 9;
	public static final int K9Styles_iconActionDelete = 7;
	public static final int K9Styles_iconActionFlag = 20;
	public static final int K9Styles_iconActionImportExport = 27;
	public static final int K9Styles_iconActionMarkAsRead = 22;
	public static final int K9Styles_iconActionMarkAsUnread = 23;
	public static final int K9Styles_iconActionMove = 8;
	public static final int K9Styles_iconActionNextMessage = 10;
	public static final int K9Styles_iconActionPreviousMessage = 11;
	public static final int K9Styles_iconActionRefresh = 12;
	public static final int K9Styles_iconActionRemoteSearch = 24;
	public static final int K9Styles_iconActionRequestReadReceipt = 32;
	public static final int K9Styles_iconActionSave = 30;
	public static final int K9Styles_iconActionSearch = 13;
	public static final int K9Styles_iconActionSearchFolder = 14;
	public static final int K9Styles_iconActionSelectAll = 29;
	public static final int K9Styles_iconActionSend = 15;
	public static final int K9Styles_iconActionSettings = 16;
	public static final int K9Styles_iconActionSingleMessageOptions = 17;
	public static final int K9Styles_iconActionSort = 18;
	public static final int K9Styles_iconActionSpam = 19;
	public static final int K9Styles_iconActionUnflag = 21;
	public static final int K9Styles_iconActionUpload = 28;
	/**
	 * Index 0, so K9Styles[0] = 2130771970. The icon names take indices 0 to 32, and the remaining
	 * names take 33 to 50.
	 */
	public static final int K9Styles_iconFolder = 0;
	public static final int K9Styles_iconListItemMenu = 1;
	public static final int K9Styles_iconMenuInfoDetails = 2;
	public static final int K9Styles_messageComposeAddContactImage = 46;
	public static final int K9Styles_messageListActiveItemBackgroundColor = 41;
	public static final int K9Styles_messageListCheckbox = 43;
	public static final int K9Styles_messageListDividerColor = 42;
	public static final int K9Styles_messageListReadItemBackgroundColor = 37;
	public static final int K9Styles_messageListSelectedBackgroundColor = 36;
	public static final int K9Styles_messageListThreadCountBackground = 40;
	public static final int K9Styles_messageListThreadCountForegroundColor = 39;
	public static final int K9Styles_messageListUnreadItemBackgroundColor = 38;
	public static final int K9Styles_messageViewAttachmentBackground = 45;
	public static final int K9Styles_messageViewHeaderBackgroundColor = 44;
	public static final int K9Styles_textColorPrimaryRecipientDropdown = 33;
	public static final int K9Styles_textColorSecondaryRecipientDropdown = 34;
	/**
	 * Single-element array; its one index constant is 0, which selects 2130772021.
	 */
	public static final int[] LockPatternView = {2130772021};
	public static final int LockPatternView_aspect = 0;
	/**
	 * Holds nineteen values from 2130772026 to 2130772044, and the PullToRefresh_ constants cover
	 * indices 0 to 18 once each.
	 */
	public static final int[] PullToRefresh = {2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031,
			2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040,
			2130772041, 2130772042, 2130772043, 2130772044};
	public static final int PullToRefresh_ptrAdapterViewBackground = 16;
	public static final int PullToRefresh_ptrAnimationStyle = 12;
	public static final int PullToRefresh_ptrDrawable = 6;
	/**
	 * Uses the top index, 18, so PullToRefresh[18] = 2130772044; ptrDrawableTop at index 17
	 * selects the element just before it.
	 */
	public static final int PullToRefresh_ptrDrawableBottom = 18;
	public static final int PullToRefresh_ptrDrawableEnd = 8;
	public static final int PullToRefresh_ptrDrawableStart = 7;
	public static final int PullToRefresh_ptrDrawableTop = 17;
	public static final int PullToRefresh_ptrHeaderBackground = 1;
	public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
	public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
	public static final int PullToRefresh_ptrHeaderTextColor = 2;
	public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
	public static final int PullToRefresh_ptrMode = 4;
	public static final int PullToRefresh_ptrOverScroll = 9;
	public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
	public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
	public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
	public static final int PullToRefresh_ptrShowIndicator = 5;
	public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	/**
	 * The last array; it takes the final two values of the shared run, 2130772045 and 2130772046.
	 */
	public static final int[] SwipeLayout = {2130772045, 2130772046};
	public static final int SwipeLayout_drag_edge = 0;
	public static final int SwipeLayout_show_mode = 1;
}
