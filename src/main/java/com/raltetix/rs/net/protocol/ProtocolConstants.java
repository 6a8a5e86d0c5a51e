/*
 * Gathers fixed numbers under names: short message and error codes, small byte, short and int sets
 * in nested classes, and a long run of int values and single-bit long masks declared directly on
 * ProtocolConstants. Every field is public static final and set by a constant expression, so javac
 * copies each value into any class that reads it, and a changed number takes effect there only
 * after that class is recompiled. Nothing here holds mutable state or runs logic. The nested
 * classes only group names, and each field's type (byte, short, int or long) limits the range its
 * group can use.
 */
package com.raltetix.rs.net.protocol;

/**
 * Only static constants and nested classes are declared here, so no member needs a
 * ProtocolConstants instance. Every value is reached through the class name, for example
 * ProtocolConstants.FLAG_BIT14.
 */
public class ProtocolConstants {

	/**
	 * MessageCode is an inner, non-static class. Its static constant fields still belong to the
	 * class itself, so ProtocolConstants.MessageCode.LOGIN_REQUEST is read without any object.
	 * Only creating a MessageCode instance would need an enclosing ProtocolConstants object.
	 */
	public class MessageCode {
		/**
		 * Codes are typed short, so each value must lie between -32768 and 32767. The largest
		 * here, 18000, fits. A new code such as 40000 would be rejected by javac unless cast, and
		 * the cast would wrap it to 40000 - 65536 = -25536.
		 */
		public static final short LOGIN_REQUEST = 5200;

		/**
		 * Every name after LOGIN_REQUEST spells out its own number. Renumbering a code therefore
		 * means changing both the name and the value to keep them in step, and recompiling every
		 * class that reads it.
		 */
		public static final short MESSAGE_5201 = 5201;

		public static final short MESSAGE_6000 = 6000;
		public static final short MESSAGE_7000 = 7000;
		public static final short MESSAGE_8000 = 8000;
		public static final short MESSAGE_9000 = 9000;
		public static final short MESSAGE_10000 = 10000;

		public static final short MESSAGE_10100 = 10100;
		/**
		 * Declaration order does not follow numeric order: 4000 comes after 10100, and 100 comes
		 * later still. Anything that needs codes sorted, or a range lookup, has to sort by value
		 * rather than rely on field order.
		 */
		public static final short MESSAGE_4000 = 4000;
		public static final short MESSAGE_15000 = 15000;
		public static final short MESSAGE_15100 = 15100;
		public static final short MESSAGE_16100 = 16100;
		public static final short MESSAGE_17000 = 17000;
		public static final short MESSAGE_17100 = 17100;
		public static final short MESSAGE_17200 = 17200;
		public static final short MESSAGE_17300 = 17300;
		public static final short MESSAGE_17500 = 17500;
		public static final short MESSAGE_17600 = 17600;
		public static final short MESSAGE_17700 = 17700;
		public static final short MESSAGE_17800 = 17800;
		public static final short MESSAGE_17900 = 17900;
		public static final short MESSAGE_17920 = 17920;
		public static final short MESSAGE_17930 = 17930;
		public static final short MESSAGE_17940 = 17940;
		public static final short MESSAGE_17950 = 17950;
		public static final short MESSAGE_11200 = 11200;
		/**
		 * 100 is the smallest message code. ErrorCode.ERROR_100 also holds 100, so a bare short of
		 * 100 cannot show by itself which of the two groups it was taken from.
		 */
		public static final short MESSAGE_100 = 100;
		public static final short MESSAGE_1000 = 1000;
		public static final short MESSAGE_1100 = 1100;
		public static final short MESSAGE_1200 = 1200;
		public static final short MESSAGE_1210 = 1210;
		public static final short MESSAGE_2000 = 2000;
		public static final short MESSAGE_2100 = 2100;
		public static final short MESSAGE_2200 = 2200;
		public static final short MESSAGE_2210 = 2210;
		public static final short MESSAGE_3000 = 3000;
		public static final short MESSAGE_3100 = 3100;
		public static final short MESSAGE_6300 = 6300;
		public static final short MESSAGE_5400 = 5400;
		public static final short MESSAGE_4400 = 4400;
		public static final short MESSAGE_5500 = 5500;
		public static final short MESSAGE_5600 = 5600;
		public static final short MESSAGE_6400 = 6400;
		public static final short MESSAGE_6200 = 6200;
		public static final short MESSAGE_4500 = 4500;
		public static final short MESSAGE_4510 = 4510;
		public static final short MESSAGE_5300 = 5300;
		public static final short MESSAGE_6110 = 6110;
		public static final short MESSAGE_11100 = 11100;
		public static final short MESSAGE_11300 = 11300;
		public static final short MESSAGE_6100 = 6100;
		public static final short MESSAGE_4230 = 4230;
		public static final short MESSAGE_13000 = 13000;
		public static final short MESSAGE_13100 = 13100;
		/**
		 * 13101 sits one above 13100, and 13311 further down sits one above 13310. Adjacent
		 * numbers are separate constants with no arithmetic link in this class.
		 */
		public static final short MESSAGE_13101 = 13101;
		public static final short MESSAGE_13200 = 13200;
		public static final short MESSAGE_13310 = 13310;
		public static final short MESSAGE_13300 = 13300;
		public static final short MESSAGE_12000 = 12000;
		public static final short MESSAGE_12100 = 12100;
		public static final short MESSAGE_12200 = 12200;
		public static final short MESSAGE_4520 = 4520;
		public static final short MESSAGE_5000 = 5000;
		public static final short MESSAGE_4200 = 4200;
		public static final short MESSAGE_4210 = 4210;
		public static final short MESSAGE_4300 = 4300;
		public static final short MESSAGE_5100 = 5100;
		public static final short MESSAGE_5101 = 5101;
		public static final short MESSAGE_11000 = 11000;
		public static final short MESSAGE_16000 = 16000;
		public static final short MESSAGE_4100 = 4100;
		public static final short MESSAGE_4220 = 4220;
		public static final short MESSAGE_14000 = 14000;
		public static final short MESSAGE_13311 = 13311;
		public static final short MESSAGE_15200 = 15200;
		public static final short MESSAGE_15300 = 15300;
		public static final short MESSAGE_18000 = 18000;
		/**
		 * The last field is 15301, declared after 18000. Checked one by one, every value in
		 * MessageCode is distinct, so all of them can appear together as case labels in one
		 * switch. Two equal values there would stop the switch from compiling.
		 */
		public static final short MESSAGE_15301 = 15301;
	}

	/**
	 * ErrorCode is another inner class of short constants, read the same way as MessageCode. It
	 * also encloses the ToggleState class, which sits one level deeper.
	 */
	public class ErrorCode {

		/**
		 * Each name spells out its value. Values run from 1 up to 503, all positive and all
		 * distinct, so any of them fits a short and each can be its own switch case.
		 */
		public static final short ERROR_1 = 1;
		public static final short ERROR_2 = 2;
		public static final short ERROR_3 = 3;
		public static final short ERROR_4 = 4;
		public static final short ERROR_5 = 5;
		public static final short ERROR_6 = 6;
		public static final short ERROR_7 = 7;
		public static final short ERROR_8 = 8;
		public static final short ERROR_9 = 9;
		public static final short ERROR_10 = 10;
		public static final short ERROR_11 = 11;
		public static final short ERROR_12 = 12;
		public static final short ERROR_13 = 13;
		public static final short ERROR_14 = 14;
		public static final short ERROR_15 = 15;
		public static final short ERROR_16 = 16;
		/**
		 * From here the numbers are no longer consecutive: 16 is followed by 31, and later runs
		 * step by 10, as from 100 to 410.
		 */
		public static final short ERROR_31 = 31;
		public static final short ERROR_32 = 32;
		public static final short ERROR_36 = 36;
		public static final short ERROR_37 = 37;
		public static final short ERROR_38 = 38;
		public static final short ERROR_39 = 39;
		public static final short ERROR_40 = 40;
		public static final short ERROR_42 = 42;
		public static final short ERROR_43 = 43;
		public static final short ERROR_44 = 44;
		public static final short ERROR_45 = 45;
		public static final short ERROR_51 = 51;
		public static final short ERROR_52 = 52;
		public static final short ERROR_53 = 53;
		public static final short ERROR_54 = 54;
		public static final short ERROR_55 = 55;
		public static final short ERROR_56 = 56;
		public static final short ERROR_57 = 57;
		public static final short ERROR_58 = 58;
		public static final short ERROR_59 = 59;
		public static final short ERROR_100 = 100;
		public static final short ERROR_110 = 110;
		public static final short ERROR_120 = 120;
		public static final short ERROR_130 = 130;
		public static final short ERROR_140 = 140;
		public static final short ERROR_150 = 150;
		public static final short ERROR_160 = 160;
		public static final short ERROR_170 = 170;
		public static final short ERROR_180 = 180;
		public static final short ERROR_190 = 190;
		public static final short ERROR_200 = 200;
		public static final short ERROR_210 = 210;
		public static final short ERROR_220 = 220;
		public static final short ERROR_230 = 230;
		public static final short ERROR_240 = 240;
		public static final short ERROR_250 = 250;

		public static final short ERROR_260 = 260;
		public static final short ERROR_270 = 270;
		public static final short ERROR_280 = 280;
		public static final short ERROR_290 = 290;
		public static final short ERROR_300 = 300;
		public static final short ERROR_310 = 310;
		public static final short ERROR_320 = 320;
		public static final short ERROR_330 = 330;

		/**
		 * 340, 341 and 342 are three consecutive codes inside a run that otherwise steps by 10. A
		 * check such as v >= 340 && v <= 342 covers exactly these three.
		 */
		public static final short ERROR_340 = 340;
		public static final short ERROR_341 = 341;

		public static final short ERROR_342 = 342;

		public static final short ERROR_350 = 350;
		public static final short ERROR_360 = 360;
		public static final short ERROR_370 = 370;
		public static final short ERROR_380 = 380;
		public static final short ERROR_390 = 390;
		public static final short ERROR_400 = 400;
		public static final short ERROR_410 = 410;

		/**
		 * 501 and 503 are the two largest error codes. Both are still far below the short limit of
		 * 32767.
		 */
		public static final short ERROR_501 = 501;
		public static final short ERROR_503 = 503;

		/**
		 * ToggleState is final, so it cannot be subclassed. Nesting it inside the inner class
		 * ErrorCode gives it the full name ProtocolConstants.ErrorCode.ToggleState. Its fields are
		 * byte, limited to -128..127.
		 */
		public final class ToggleState {

			/**
			 * The int literals 0 and 1 may be assigned to byte fields because they are constant
			 * expressions within byte range. A literal such as 200 would need an explicit cast,
			 * which would wrap it to -56.
			 */
			public static final byte STATE_0 = 0;
			public static final byte STATE_1 = 1;

		}

	}

	/**
	 * Unlike MessageCode and ErrorCode, LevelType is a static nested class. Reading its constants
	 * works the same way, but an instance could be created without any ProtocolConstants object.
	 */
	public static class LevelType {
		/**
		 * The five levels are the consecutive shorts 1 to 5. The test v >= LEVEL_1 && v <= LEVEL_5
		 * matches exactly these five and rejects 0 and 6.
		 */
		public static final short LEVEL_1 = 1;
		public static final short LEVEL_2 = 2;
		public static final short LEVEL_3 = 3;
		public static final short LEVEL_4 = 4;
		public static final short LEVEL_5 = 5;
	}

	/**
	 * Statuses are the shorts 0 to 3. Since 3 is binary 11, any of them fits in two bits if
	 * packed.
	 */
	public static class StatusCode {
		public static final short STATUS_0 = 0;
		public static final short STATUS_1 = 1;
		public static final short STATUS_2 = 2;
		public static final short STATUS_3 = 3;
	}

	/**
	 * Each option is a distinct power of two, from 1 << 6 (64) to 1 << 11 (2048). No two share a
	 * bit, so several can be merged with OR and tested one at a time with AND.
	 */
	public static class OptionFlags {
		/**
		 * Worked example: 64 | 256 = 320. Then 320 & OPTION_256 gives 256, which is non-zero, so
		 * that option is set, while 320 & OPTION_128 gives 0. All six options together give 4032,
		 * or 0xFC0.
		 */
		public static final int OPTION_64 = 64;
		public static final int OPTION_128 = 128;
		public static final int OPTION_256 = 256;
		public static final int OPTION_512 = 512;
		public static final int OPTION_1024 = 1024;
		public static final int OPTION_2048 = 2048;
	}

	/**
	 * Only bit 14 is set, so the value is 16384. The underscore just splits the literal into its
	 * upper and lower 32-bit halves. FLAG_VALUE_16384 further down holds the same number, so the
	 * two names cannot be told apart by value.
	 */
	public static final long FLAG_BIT14 = 0x00000000_00004000L;

	/**
	 * Only bit 25 is set, giving 2^25 = 33554432. FLAG_BIT25_ALT below holds the very same value.
	 */
	public static final long FLAG_BIT25 = 0x00000000_02000000L;

	/**
	 * Lettered runs of int values (A1 to A7 here) alternate with single-bit long masks. The runs
	 * are plain numbers; no shown code ties a run to the masks around it.
	 */
	public static final int VALUE_A1 = 3;
	public static final int VALUE_A2 = 0x21;
	public static final int VALUE_A3 = 0x0B;
	public static final int VALUE_A4 = 4;
	public static final int VALUE_A5 = 0x32;
	public static final int VALUE_A6 = 0x55;
	public static final int VALUE_A7 = 0xE2;
	/**
	 * FLAG_BIT14 through FLAG_BIT24 equal, one for one, the masks FLAG_VALUE_16384 through
	 * FLAG_VALUE_16777216 declared later. An OR of names from both sets therefore collapses
	 * duplicates to one bit each.
	 */
	public static final long FLAG_BIT15 = 0x00000000_00008000L;

	public static final long FLAG_BIT26 = 0x00000000_04000000L;

	public static final int VALUE_B1 = 4;
	public static final int VALUE_B2 = 0x22;
	public static final int VALUE_B3 = 0x0C;
	public static final int VALUE_B4 = 0x01;
	public static final int VALUE_B5 = 0x33;
	public static final int VALUE_B6 = 0x56;
	public static final int VALUE_B7 = 0xE5;
	public static final long FLAG_BIT16 = 0x00000000_00010000L;

	public static final long FLAG_BIT27 = 0x00000000_08000000L;

	/**
	 * VALUE_C1, VALUE_C2 and VALUE_C5 all hold 0. Within a run, equal numbers are separate fields
	 * that happen to share a value.
	 */
	public static final int VALUE_C1 = 0;
	public static final int VALUE_C2 = 0;
	public static final int VALUE_C3 = 0x0D;
	public static final int VALUE_C4 = 2;
	public static final int VALUE_C5 = 0;
	public static final int VALUE_C6 = 0x5A;
	public static final int VALUE_C7 = 0xE6;

	public static final long FLAG_BIT17 = 0x00000000_00020000L;

	public static final long FLAG_BIT28 = 0x00000000_10000000L;

	public static final int VALUE_D1 = 1;
	public static final int VALUE_D2 = 1;
	public static final int VALUE_D3 = 0x1F;
	public static final int VALUE_D4 = 4;
	public static final int VALUE_D5 = 1;
	public static final int VALUE_D6 = 0x5B;
	public static final int VALUE_D7 = 0xE7;

	public static final long FLAG_BIT18 = 0x00000000_00040000L;

	public static final long FLAG_BIT29 = 0x00000000_20000000L;

	public static final int VALUE_E1 = 2;
	public static final int VALUE_E2 = 2;
	public static final int VALUE_E3 = 0x20;
	public static final int VALUE_E4 = 8;
	public static final int VALUE_E5 = 2;
	public static final int VALUE_E6 = 0x5C;
	public static final int VALUE_E7 = 0xE7;

	public static final long FLAG_BIT19 = 0x00000000_00080000L;

	public static final long FLAG_BIT30 = 0x00000000_40000000L;

	public static final int VALUE_F1 = 3;
	public static final int VALUE_F2 = 3;
	public static final int VALUE_F3 = 0x21;
	public static final int VALUE_F4 = 0x000FA000;
	public static final int VALUE_F5 = 3;
	public static final int VALUE_F6 = 0x5D;
	public static final int VALUE_F7 = 0xE8;
	public static final long FLAG_BIT20 = 0x00000000_00100000L;

	/**
	 * This is 2^31 = 2147483648, one above Integer.MAX_VALUE. The L suffix keeps it a positive
	 * long. Written without it, 0x80000000 would be the int -2147483648, and widening that int to
	 * long would set bits 31 through 63, not bit 31 alone.
	 */
	public static final long FLAG_BIT31 = 0x00000000_80000000L;

	public static final int VALUE_G1 = 0;
	public static final int VALUE_G2 = 4;
	public static final int VALUE_G3 = 0x22;
	public static final int VALUE_G4 = 0;
	public static final int VALUE_G5 = 4;
	public static final int VALUE_G6 = 0x64;
	public static final int VALUE_G7 = 0xE9;
	public static final long FLAG_BIT21 = 0x00000000_00200000L;

	/**
	 * This is 2^32 = 4294967296, the first mask no int can hold. Casting it with (int) FLAG_BIT32
	 * keeps only the low 32 bits and yields 0.
	 */
	public static final long FLAG_BIT32 = 0x00000001_00000000L;

	public static final int VALUE_H1 = 1;
	public static final int VALUE_H2 = 5;
	public static final int VALUE_H3 = 0x23;
	/**
	 * The padded literal 0x00000001 is the same value as 1. Leading hex zeros, as in VALUE_I4 and
	 * VALUE_J4 below, change nothing.
	 */
	public static final int VALUE_H4 = 0x00000001;
	public static final int VALUE_H5 = 5;
	public static final int VALUE_H6 = 0x65;
	public static final int VALUE_H7 = 0xEA;
	public static final long FLAG_BIT22 = 0x00000000_00400000L;

	public static final long FLAG_BIT33 = 0x00000002_00000000L;

	public static final int VALUE_I1 = 2;
	public static final int VALUE_I2 = 6;
	public static final int VALUE_I3 = 0x24;
	public static final int VALUE_I4 = 0x00000002;
	public static final int VALUE_I5 = 6;
	public static final int VALUE_I6 = 0x66;
	public static final int VALUE_I7 = 0xEB;
	public static final long FLAG_BIT23 = 0x00000000_00800000L;

	public static final long FLAG_BIT34 = 0x00000004_00000000L;

	public static final int VALUE_J1 = 3;
	public static final int VALUE_J2 = 0x7;
	public static final int VALUE_J3 = 0x25;
	public static final int VALUE_J4 = 0x0000001E;
	public static final int VALUE_J5 = 7;
	public static final int VALUE_J6 = 0x68;
	public static final int VALUE_J7 = 0xEC;
	public static final long FLAG_BIT24 = 0x00000000_01000000L;

	/**
	 * From run K through run Z, each run has suffixes 0 to 7. The lowercase runs that follow start
	 * their suffixes at 1.
	 */
	public static final int VALUE_K0 = 5;
	public static final int VALUE_K1 = 4;
	public static final int VALUE_K2 = 0x0C;
	public static final int VALUE_K3 = 0x26;
	public static final int VALUE_K4 = 0x001F;
	public static final int VALUE_K5 = 0x0A;
	public static final int VALUE_K6 = 0x6E;
	public static final int VALUE_K7 = 0xF0;
	/**
	 * Each _ALT mask from FLAG_BIT25_ALT to FLAG_BIT34_ALT repeats the value of the FLAG_BIT mask
	 * with the same number declared above. Either name sets or tests the same bit.
	 */
	public static final long FLAG_BIT25_ALT = 0x00000000_02000000L;

	/**
	 * VALUE_L0, VALUE_M0 and VALUE_N0 all equal 200. The 0-suffixed values then rise from 201 at
	 * run O up to 212 at run Z.
	 */
	public static final int VALUE_L0 = 200;
	public static final int VALUE_L1 = 5;
	public static final int VALUE_L2 = 0x0D;
	public static final int VALUE_L3 = 0x29;
	public static final int VALUE_L4 = 0;
	public static final int VALUE_L5 = 0x0B;
	public static final int VALUE_L6 = 0x78;
	public static final int VALUE_L7 = 0xF1;
	public static final long FLAG_BIT26_ALT = 0x00000000_04000000L;

	public static final int VALUE_M0 = 200;
	public static final int VALUE_M1 = 6;
	public static final int VALUE_M2 = 0x1E;
	public static final int VALUE_M3 = 0x2A;
	public static final int VALUE_M4 = 1;
	public static final int VALUE_M5 = 0x0C;
	public static final int VALUE_M6 = 0x79;
	public static final int VALUE_M7 = 0xF2;
	public static final long FLAG_BIT27_ALT = 0x00000000_08000000L;

	public static final int VALUE_N0 = 200;
	public static final int VALUE_N1 = 7;
	public static final int VALUE_N2 = 0;
	public static final int VALUE_N3 = 0x2B;
	public static final int VALUE_N4 = 2;
	public static final int VALUE_N5 = 0x0D;
	public static final int VALUE_N6 = 0x7A;
	public static final int VALUE_N7 = 0xF3;
	public static final long FLAG_BIT28_ALT = 0x00000000_10000000L;

	public static final int VALUE_O0 = 201;
	public static final int VALUE_O1 = 0;
	public static final int VALUE_O2 = 1;
	public static final int VALUE_O3 = 0x2C;
	public static final int VALUE_O4 = 3;
	public static final int VALUE_O5 = 0x0E;
	public static final int VALUE_O6 = 0x7B;
	public static final int VALUE_O7 = 0;
	public static final long FLAG_BIT29_ALT = 0x00000000_20000000L;

	public static final int VALUE_P0 = 202;
	public static final int VALUE_P1 = 1;
	public static final int VALUE_P2 = 2;
	public static final int VALUE_P3 = 0x2D;
	public static final int VALUE_P4 = 4;
	public static final int VALUE_P5 = 0x0F;
	public static final int VALUE_P6 = 0x82;
	public static final int VALUE_P7 = 1;
	public static final long FLAG_BIT30_ALT = 0x00000000_40000000L;

	public static final int VALUE_Q0 = 203;
	public static final int VALUE_Q1 = 2;
	public static final int VALUE_Q2 = 3;
	public static final int VALUE_Q3 = 0x2E;
	public static final int VALUE_Q4 = 0;
	public static final int VALUE_Q5 = 0x10;
	public static final int VALUE_Q6 = 0x8C;
	public static final int VALUE_Q7 = 2;
	public static final long FLAG_BIT31_ALT = 0x00000000_80000000L;

	/**
	 * FLAG_BIT31_ALT and FLAG_BIT32_ALT are declared back to back. They are 2^31 and 2^32, the two
	 * bits on either side of the 32-bit boundary.
	 */
	public static final long FLAG_BIT32_ALT = 0x00000001_00000000L;

	public static final int VALUE_R0 = 204;
	public static final int VALUE_R1 = 1;
	public static final int VALUE_R2 = 4;
	public static final int VALUE_R3 = 0x2F;
	public static final int VALUE_R4 = 1;
	public static final int VALUE_R5 = 0x11;
	public static final int VALUE_R6 = 0x8D;
	public static final int VALUE_R7 = 3;
	public static final long FLAG_BIT33_ALT = 0x00000002_00000000L;

	public static final int VALUE_S0 = 205;
	public static final int VALUE_S1 = 2;
	public static final int VALUE_S2 = 0;
	public static final int VALUE_S3 = 0x30;
	public static final int VALUE_S4 = 2;
	public static final int VALUE_S5 = 0x12;
	public static final int VALUE_S6 = 0x8E;
	public static final int VALUE_S7 = 4;
	public static final long FLAG_BIT34_ALT = 0x00000004_00000000L;

	public static final int VALUE_T0 = 206;
	public static final int VALUE_T1 = 3;
	public static final int VALUE_T2 = 1;
	public static final int VALUE_T3 = 0x31;
	public static final int VALUE_T4 = 3;
	public static final int VALUE_T5 = 0x14;
	public static final int VALUE_T6 = 0x96;
	public static final int VALUE_T7 = 5;

	/**
	 * The FLAG_BIT masks go on past bit 34, up to bit 40, without _ALT partners. Each is still a
	 * long with exactly one bit set.
	 */
	public static final long FLAG_BIT35 = 0x00000008_00000000L;

	public static final int VALUE_U0 = 207;
	public static final int VALUE_U1 = 4;
	public static final int VALUE_U2 = 2;
	public static final int VALUE_U3 = 0x32;
	public static final int VALUE_U4 = 4;
	public static final int VALUE_U5 = 0x15;
	public static final int VALUE_U6 = 0x97;
	public static final int VALUE_U7 = 6;

	public static final long FLAG_BIT36 = 0x00000010_00000000L;

	public static final int VALUE_V0 = 208;
	public static final int VALUE_V1 = 5;
	public static final int VALUE_V2 = 3;
	public static final int VALUE_V3 = 0x33;
	public static final int VALUE_V4 = 5;
	public static final int VALUE_V5 = 0x16;
	public static final int VALUE_V6 = 0x98;
	public static final int VALUE_V7 = 7;

	public static final long FLAG_BIT37 = 0x00000020_00000000L;

	public static final int VALUE_W0 = 209;
	public static final int VALUE_W1 = 0;
	public static final int VALUE_W2 = 4;
	public static final int VALUE_W3 = 0x34;
	public static final int VALUE_W4 = 6;
	public static final int VALUE_W5 = 0x17;
	public static final int VALUE_W6 = 0x9B;
	public static final int VALUE_W7 = 8;

	public static final long FLAG_BIT38 = 0x00000040_00000000L;

	public static final int VALUE_X0 = 210;
	public static final int VALUE_X1 = 1;
	public static final int VALUE_X2 = 0x64;
	public static final int VALUE_X3 = 0x35;
	public static final int VALUE_X4 = 7;
	public static final int VALUE_X5 = 0x18;
	public static final int VALUE_X6 = 0x9D;
	public static final int VALUE_X7 = 9;

	public static final long FLAG_BIT39 = 0x00000080_00000000L;

	public static final int VALUE_Y0 = 211;
	public static final int VALUE_Y1 = 2;
	public static final int VALUE_Y2 = 0;
	public static final int VALUE_Y3 = 0xE7;
	public static final int VALUE_Y4 = 8;
	public static final int VALUE_Y5 = 0x19;
	public static final int VALUE_Y6 = 0xA0;
	public static final int VALUE_Y7 = 10;

	/**
	 * This is 2^40 = 1099511627776. Building it by shift needs 1L << 40, because for an int, 1 <<
	 * 40 uses only the low five bits of the shift count (40 & 31 = 8) and gives 256.
	 */
	public static final long FLAG_BIT40 = 0x00000100_00000000L;

	public static final int VALUE_Z0 = 212;
	public static final int VALUE_Z1 = 3;
	public static final int VALUE_Z2 = 1;
	public static final int VALUE_Z3 = 0x34;
	public static final int VALUE_Z4 = 9;
	public static final int VALUE_Z5 = 0x1A;
	public static final int VALUE_Z6 = 0xA1;
	public static final int VALUE_Z7 = 11;

	/**
	 * Java names are case-sensitive, so VALUE_a1 (213) and VALUE_A1 (3) are different fields.
	 * Swapping the case of one letter silently picks a different number.
	 */
	public static final int VALUE_a1 = 213;
	public static final int VALUE_a2 = 4;
	public static final int VALUE_a3 = 2;
	public static final int VALUE_a4 = 0x35;
	public static final int VALUE_a5 = 10;
	public static final int VALUE_a6 = 0x1B;
	public static final int VALUE_a7 = 0xA2;
	public static final int VALUE_a8 = 12;

	/**
	 * The FLAG_VALUE masks, interleaved with the lowercase runs, cover bits 0 to 24. Each name
	 * gives its decimal value, so FLAG_VALUE_n is 2^k with n = 2^k.
	 */
	public static final long FLAG_VALUE_1 = 0x00000000_00000001L;

	/**
	 * VALUE_b1 repeats VALUE_a1's 213. Later, VALUE_w1 repeats VALUE_l1's 223, so values in these
	 * first positions are not unique.
	 */
	public static final int VALUE_b1 = 213;
	public static final int VALUE_b2 = 5;
	public static final int VALUE_b3 = 0x64;
	public static final int VALUE_b4 = 0x36;
	public static final int VALUE_b5 = 11;
	public static final int VALUE_b6 = 0x1C;
	public static final int VALUE_b7 = 0xAA;
	public static final int VALUE_b8 = 13;

	public static final long FLAG_VALUE_2 = 0x00000000_00000002L;

	public static final int VALUE_c1 = 214;
	public static final int VALUE_c2 = 6;
	public static final int VALUE_c3 = 0x65;
	public static final int VALUE_c4 = 0x37;
	public static final int VALUE_c5 = 0;
	public static final int VALUE_c6 = 0x1D;
	public static final int VALUE_c7 = 0xAB;
	public static final int VALUE_c8 = 0x12;

	public static final long FLAG_VALUE_4 = 0x00000000_00000004L;

	public static final int VALUE_d1 = 215;
	public static final int VALUE_d2 = 7;
	public static final int VALUE_d3 = 0x96;
	public static final int VALUE_d4 = 0x38;
	public static final int VALUE_d5 = 1;
	public static final int VALUE_d6 = 0x1E;
	public static final int VALUE_d7 = 0xAC;
	public static final int VALUE_d8 = 0x13;

	public static final long FLAG_VALUE_8 = 0x00000000_00000008L;

	public static final int VALUE_e1 = 216;
	public static final int VALUE_e2 = 8;
	public static final int VALUE_e3 = 0x96;
	public static final int VALUE_e4 = 0x39;
	public static final int VALUE_e5 = 2;
	public static final int VALUE_e6 = 0x1F;
	public static final int VALUE_e7 = 0xB4;
	public static final int VALUE_e8 = 0x0E;

	public static final long FLAG_VALUE_16 = 0x00000000_00000010L;

	public static final int VALUE_f1 = 217;
	public static final int VALUE_f2 = 20;
	public static final int VALUE_f3 = 0x97;
	public static final int VALUE_f4 = 13;
	public static final int VALUE_f5 = 0;
	public static final int VALUE_f6 = 0x20;
	public static final int VALUE_f7 = 0xB5;
	public static final int VALUE_f8 = 0x0F;

	public static final long FLAG_VALUE_32 = 0x00000000_00000020L;

	public static final int VALUE_g1 = 218;
	public static final int VALUE_g2 = 1;
	public static final int VALUE_g3 = 0xC8;
	public static final int VALUE_g4 = 14;
	public static final int VALUE_g5 = 1;
	public static final int VALUE_g6 = 0x21;
	public static final int VALUE_g7 = 0xB6;
	public static final int VALUE_g8 = 0x10;

	public static final long FLAG_VALUE_64 = 0x00000000_00000040L;

	public static final int VALUE_h1 = 219;
	public static final int VALUE_h2 = 2;
	public static final int VALUE_h3 = 0;
	public static final int VALUE_h4 = 15;
	public static final int VALUE_h5 = 2;
	public static final int VALUE_h6 = 0x28;
	public static final int VALUE_h7 = 0xBE;
	public static final int VALUE_h8 = 0x11;

	public static final long FLAG_VALUE_128 = 0x00000000_00000080L;

	public static final int VALUE_i1 = 220;
	public static final int VALUE_i2 = 4;
	public static final int VALUE_i3 = 1;
	public static final int VALUE_i4 = 16;
	public static final int VALUE_i5 = 0;
	public static final int VALUE_i6 = 0x29;
	public static final int VALUE_i7 = 0xBF;
	public static final int VALUE_i8 = 0x14;

	public static final long FLAG_VALUE_256 = 0x00000000_00000100L;

	public static final int VALUE_j1 = 221;
	public static final int VALUE_j2 = 8;
	public static final int VALUE_j3 = 2;
	public static final int VALUE_j4 = 0;
	public static final int VALUE_j5 = 1;
	public static final int VALUE_j6 = 0x2A;
	public static final int VALUE_j7 = 0xC0;
	public static final int VALUE_j8 = 0x15;

	public static final long FLAG_VALUE_512 = 0x00000000_00000200L;

	public static final int VALUE_k1 = 222;
	public static final int VALUE_k2 = 16;
	public static final int VALUE_k3 = 3;
	public static final int VALUE_k4 = 1;
	public static final int VALUE_k5 = 2;
	public static final int VALUE_k6 = 0x2B;
	public static final int VALUE_k7 = 0xC1;
	public static final int VALUE_k8 = 0x16;

	public static final long FLAG_VALUE_1024 = 0x00000000_00000400L;

	public static final int VALUE_l1 = 223;
	public static final int VALUE_l2 = 8;
	public static final int VALUE_l3 = 0;
	public static final int VALUE_l4 = 2;
	public static final int VALUE_l5 = 3;
	public static final int VALUE_l6 = 0x32;
	public static final int VALUE_l7 = 0xC2;
	public static final int VALUE_l8 = 0x17;

	public static final long FLAG_VALUE_2048 = 0x00000000_00000800L;

	public static final int VALUE_m1 = 226;
	public static final int VALUE_m2 = 16;
	public static final int VALUE_m3 = 1;
	public static final int VALUE_m4 = 3;
	public static final int VALUE_m5 = 4;
	public static final int VALUE_m6 = 0x33;
	public static final int VALUE_m7 = 0xC3;
	public static final int VALUE_m8 = 0x18;

	public static final long FLAG_VALUE_4096 = 0x00000000_00001000L;

	public static final int VALUE_n1 = 0;
	public static final int VALUE_n2 = 5;
	public static final int VALUE_n3 = 2;
	public static final int VALUE_n4 = 4;
	public static final int VALUE_n5 = 5;
	public static final int VALUE_n6 = 0x37;
	public static final int VALUE_n7 = 0xC8;
	public static final int VALUE_n8 = 0x19;

	public static final long FLAG_VALUE_8192 = 0x00000000_00002000L;

	public static final int VALUE_o1 = 1;
	public static final int VALUE_o2 = 20;
	/**
	 * In an int, 0xFFFFFFFF sets all 32 bits and equals -1. Widening it to long gives -1L, not
	 * 4294967295L. To get the unsigned reading, use Integer.toUnsignedLong(VALUE_o3).
	 */
	public static final int VALUE_o3 = 0xFFFFFFFF;
	public static final int VALUE_o4 = 5;
	public static final int VALUE_o5 = 6;
	public static final int VALUE_o6 = 0x38;
	public static final int VALUE_o7 = 0xC9;
	public static final int VALUE_o8 = 0x1A;

	public static final long FLAG_VALUE_16384 = 0x00000000_00004000L;

	public static final int VALUE_p1 = 8;
	public static final int VALUE_p2 = 21;
	public static final int VALUE_p3 = 0;
	public static final int VALUE_p4 = 6;
	public static final int VALUE_p5 = 7;
	public static final int VALUE_p6 = 0x3C;
	public static final int VALUE_p7 = 0xCA;
	public static final int VALUE_p8 = 0x1B;

	public static final long FLAG_VALUE_32768 = 0x00000000_00008000L;

	public static final int VALUE_q1 = 230;
	public static final int VALUE_q2 = 0;
	public static final int VALUE_q3 = 1;
	public static final int VALUE_q4 = 7;
	public static final int VALUE_q5 = 8;
	public static final int VALUE_q6 = 0x3D;
	public static final int VALUE_q7 = 0xCD;
	public static final int VALUE_q8 = 0x1C;

	public static final long FLAG_VALUE_65536 = 0x00000000_00010000L;

	public static final int VALUE_r1 = 231;
	public static final int VALUE_r2 = 1;
	public static final int VALUE_r3 = 2;
	public static final int VALUE_r4 = 8;
	public static final int VALUE_r5 = 9;
	public static final int VALUE_r6 = 0x3E;
	public static final int VALUE_r7 = 0xCE;
	public static final int VALUE_r8 = 0x1D;

	public static final long FLAG_VALUE_131072 = 0x00000000_00020000L;

	public static final int VALUE_s1 = 232;
	public static final int VALUE_s2 = 2;
	public static final int VALUE_s3 = 3;
	public static final int VALUE_s4 = 9;
	public static final int VALUE_s5 = 0;
	public static final int VALUE_s6 = 0x41;
	public static final int VALUE_s7 = 0xCF;
	public static final int VALUE_s8 = 0x1E;

	public static final long FLAG_VALUE_262144 = 0x00000000_00040000L;

	public static final int VALUE_t1 = 247;
	public static final int VALUE_t2 = 0;
	public static final int VALUE_t3 = 4;
	public static final int VALUE_t4 = 5;
	public static final int VALUE_t5 = 1;
	public static final int VALUE_t6 = 0x42;
	public static final int VALUE_t7 = 0xD0;
	public static final int VALUE_t8 = 0x1F;

	public static final long FLAG_VALUE_524288 = 0x00000000_00080000L;

	/**
	 * Hex digits are case-insensitive, so 0xef and 0xEF denote the same value.
	 */
	public static final int VALUE_u1 = 0xef;
	public static final int VALUE_u2 = 1;
	public static final int VALUE_u3 = 5;
	public static final int VALUE_u4 = 1;
	public static final int VALUE_u5 = 2;
	public static final int VALUE_u6 = 0x43;
	public static final int VALUE_u7 = 0xD1;
	public static final int VALUE_u8 = 0x21;

	public static final long FLAG_VALUE_1048576 = 0x00000000_00100000L;

	/**
	 * The leading zeros in 0x00DE do not change the value. It is an ordinary int like its
	 * neighbours.
	 */
	public static final int VALUE_v1 = 0x00DE;
	public static final int VALUE_v2 = 24;
	public static final int VALUE_v3 = 6;
	public static final int VALUE_v4 = 5;
	public static final int VALUE_v5 = 3;
	public static final int VALUE_v6 = 0x46;
	/**
	 * VALUE_v7 is a short, unlike the int fields around it. Assigning the int constant 0xD7
	 * compiles because it fits in short range. The same literal would not fit a byte without a
	 * cast, since it is above 127.
	 */
	public static final short VALUE_v7 = 0xD7;
	public static final int VALUE_v8 = 0x20;

	public static final long FLAG_VALUE_2097152 = 0x00000000_00200000L;

	public static final int VALUE_w1 = 223;
	public static final int VALUE_w2 = 26;
	public static final int VALUE_w3 = 7;
	public static final int VALUE_w4 = 8;
	public static final int VALUE_w5 = 4;
	public static final int VALUE_w6 = 0x47;
	/**
	 * VALUE_w7, VALUE_x7 and VALUE_y7 are also short, and are written in decimal while the rest of
	 * their runs use hex. Type and notation do not change their numeric values.
	 */
	public static final short VALUE_w7 = 216;
	public static final int VALUE_w8 = 0x22;

	public static final long FLAG_VALUE_4194304 = 0x00000000_00400000L;

	public static final int VALUE_x1 = 0;
	public static final int VALUE_x2 = 30;
	public static final int VALUE_x3 = 8;
	public static final int VALUE_x4 = 0;
	public static final int VALUE_x5 = 0;
	public static final int VALUE_x6 = 0x48;
	public static final short VALUE_x7 = 217;
	public static final int VALUE_x8 = 8;

	public static final long FLAG_VALUE_8388608 = 0x00000000_00800000L;

	public static final int VALUE_y1 = 1;
	public static final int VALUE_y2 = 31;
	public static final int VALUE_y3 = 9;
	public static final int VALUE_y4 = 1;
	public static final int VALUE_y5 = 1;
	public static final int VALUE_y6 = 0x49;
	public static final short VALUE_y7 = 218;
	/**
	 * FLAG_VALUE_16777216 is 2^24, the highest of the FLAG_VALUE masks. It holds the same value as
	 * FLAG_BIT24.
	 */
	public static final long FLAG_VALUE_16777216 = 0x00000000_01000000L;

	public static final int VALUE_z1 = 2;
	public static final int VALUE_z2 = 32;
	public static final int VALUE_z3 = 10;
	public static final int VALUE_z4 = 2;
	public static final int VALUE_z5 = 2;
	public static final int VALUE_z6 = 0x50;
	public static final int VALUE_z7 = 0xE1;

	/**
	 * Each field from VALUE_0 to VALUE_9, plus VALUE_99 and VALUE_100, holds exactly the number in
	 * its name. They can stand anywhere a plain int literal of that value can, including case
	 * labels.
	 */
	public static final int VALUE_0 = 0;
	public static final int VALUE_1 = 1;
	public static final int VALUE_2 = 2;
	public static final int VALUE_3 = 3;
	public static final int VALUE_4 = 4;
	public static final int VALUE_5 = 5;
	public static final int VALUE_6 = 6;
	public static final int VALUE_7 = 7;
	public static final int VALUE_8 = 8;
	public static final int VALUE_9 = 9;
	public static final int VALUE_99 = 99;
	public static final int VALUE_100 = 100;

	/**
	 * These _ALT masks repeat the values of FLAG_VALUE_1 through FLAG_VALUE_8192 declared above,
	 * bit 0 through bit 13. Mixing the two spellings in one OR still sets each bit only once.
	 */
	public static final long FLAG_VALUE_1_ALT = 0x00000000_00000001L;
	public static final long FLAG_VALUE_2_ALT = 0x00000000_00000002L;
	public static final long FLAG_VALUE_4_ALT = 0x00000000_00000004L;
	public static final long FLAG_VALUE_8_ALT = 0x00000000_00000008L;
	public static final long FLAG_VALUE_16_ALT = 0x00000000_00000010L;
	public static final long FLAG_VALUE_32_ALT = 0x00000000_00000020L;
	public static final long FLAG_VALUE_64_ALT = 0x00000000_00000040L;
	public static final long FLAG_VALUE_128_ALT = 0x00000000_00000080L;
	public static final long FLAG_VALUE_256_ALT = 0x00000000_00000100L;
	public static final long FLAG_VALUE_512_ALT = 0x00000000_00000200L;
	public static final long FLAG_VALUE_1024_ALT = 0x00000000_00000400L;
	public static final long FLAG_VALUE_2048_ALT = 0x00000000_00000800L;
	public static final long FLAG_VALUE_4096_ALT = 0x00000000_00001000L;
	/**
	 * OR-ing all fourteen _ALT masks gives 0x3FFF = 16383, the low 14 bits. The next bit up,
	 * 0x4000, is FLAG_BIT14.
	 */
	public static final long FLAG_VALUE_8192_ALT = 0x00000000_00002000L;

}
