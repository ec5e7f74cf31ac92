/*
 * Gives fixed int identifiers, all starting with 0x7f04, to named animations. Each is a static
 * final int constant, so classes that read one have the number inlined at compile time and see a
 * change only after they are rebuilt.
 */
package net.renrira.secmail;

public final class AnimResources {

	/**
	 * The fifteen low parts run from 0x00 at fade_in to 0x0e at slide_out_to_top, in declaration
	 * order with none repeated.
	 */
	public static final int fade_in = 0x7f040000;
	public static final int fade_out = 0x7f040001;
	public static final int hide_to_bottom = 0x7f040002;
	public static final int push_top_in = 0x7f040003;
	public static final int push_top_out = 0x7f040004;
	public static final int qihoo_accounts_logining_rotate = 0x7f040005;
	public static final int show_from_bottom = 0x7f040006;
	public static final int slide_in_from_bottom = 0x7f040007;
	public static final int slide_in_from_top = 0x7f040008;
	public static final int slide_in_left = 0x7f040009;
	public static final int slide_in_right = 0x7f04000a;
	public static final int slide_out_left = 0x7f04000b;
	public static final int slide_out_right = 0x7f04000c;
	public static final int slide_out_to_bottom = 0x7f04000d;
	public static final int slide_out_to_top = 0x7f04000e;
	
}
