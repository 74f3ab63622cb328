/*
 * Holds fixed integer ids as public static final constants in nested holder classes, plus two int
 * arrays that list ids from AttrIds in ascending order. Every value is a literal, so nothing is
 * computed at run time. The plain int constants in StyleableIds together cover 0 to 36, plus a
 * separate 0 and 1, which lets them serve as positions into those arrays. The outer class and
 * every holder have private constructors, so none can be instantiated.
 */
package app.resources2;

public final class ResourceIds {
    /**
     * Private, so the outer class, which only nests holders, is never created.
     */
    private ResourceIds() {
    }

    /**
     * Compile-time constants: code that reads them gets the literal copied in when it is compiled,
     * so changing a value means recompiling those readers.
     */
    public static final class AttrIds {
        public static final int ATTR_A = 2130904074;
        public static final int ATTR_B = 2130904075;
        public static final int ATTR_C = 2130904076;
        public static final int ATTR_D = 2130904077;
        public static final int ATTR_E = 2130904078;
        public static final int ATTR_F = 2130904079;
        public static final int ATTR_G = 2130904080;
        public static final int ATTR_H = 2130904081;
        public static final int ATTR_I = 2130904082;
        public static final int ATTR_J = 2130904083;
        public static final int ATTR_K = 2130904084;
        public static final int ATTR_L = 2130904085;
        public static final int ATTR_M = 2130904086;
        public static final int ATTR_N = 2130904087;
        public static final int ATTR_O = 2130904088;
        public static final int ATTR_P = 2130904089;
        public static final int ATTR_Q = 2130904090;
        public static final int ATTR_R = 2130904091;
        public static final int ATTR_S = 2130904092;
        public static final int ATTR_T = 2130904093;
        /**
         * ATTR_T is 2130904093 and ATTR_U is 2130904098, so the letter sequence skips four values;
         * no id may be derived from another by adding an offset.
         */
        public static final int ATTR_U = 2130904098;
        public static final int ATTR_V = 2130904099;
        public static final int ATTR_W = 2130904100;
        public static final int ATTR_X = 2130904101;
        public static final int ATTR_Y = 2130904102;
        public static final int ATTR_Z = 2130904103;

        /**
         * ATTR_A0_LC through ATTR_E0_LC are consecutive, but ATTR_F0_LC skips 2130904109; none of
         * these six appear in either StyleableIds array.
         */
        public static final int ATTR_A0_LC = 2130904104;
        public static final int ATTR_B0_LC = 2130904105;
        public static final int ATTR_C0_LC = 2130904106;
        public static final int ATTR_D0_LC = 2130904107;
        public static final int ATTR_E0_LC = 2130904108;
        public static final int ATTR_F0_LC = 2130904110;

        /**
         * ATTR_A_LC and ATTR_B_LC are exactly the two entries of StyleableIds.STYLEABLE_M, while
         * ATTR_C_LC onward lies just below ATTR_A and partly feeds STYLEABLE_A_LC.
         */
        public static final int ATTR_A_LC = 2130903747;
        public static final int ATTR_B_LC = 2130903748;
        public static final int ATTR_C_LC = 2130904049;
        public static final int ATTR_D_LC = 2130904050;
        public static final int ATTR_E_LC = 2130904051;
        public static final int ATTR_F_LC = 2130904052;
        public static final int ATTR_G_LC = 2130904053;
        public static final int ATTR_H_LC = 2130904054;
        public static final int ATTR_I_LC = 2130904055;
        public static final int ATTR_J_LC = 2130904056;
        public static final int ATTR_K_LC = 2130904057;
        public static final int ATTR_L_LC = 2130904058;
        public static final int ATTR_M_LC = 2130904059;
        public static final int ATTR_N_LC = 2130904060;
        public static final int ATTR_O_LC = 2130904061;
        public static final int ATTR_P_LC = 2130904062;
        public static final int ATTR_Q_LC = 2130904063;
        public static final int ATTR_R_LC = 2130904064;
        public static final int ATTR_S_LC = 2130904065;
        public static final int ATTR_T_LC = 2130904066;
        public static final int ATTR_U_LC = 2130904067;
        /**
         * ATTR_U_LC is 2130904067 and ATTR_V_LC is 2130904069, leaving 2130904068 unnamed here.
         */
        public static final int ATTR_V_LC = 2130904069;
        public static final int ATTR_W_LC = 2130904070;
        public static final int ATTR_X_LC = 2130904071;
        public static final int ATTR_Y_LC = 2130904072;
        public static final int ATTR_Z_LC = 2130904073;

        private AttrIds() {
        }
    }

    /**
     * Six view ids. Only VIEW_A_LC and VIEW_B_LC are adjacent, and VIEW_F_LC lies far above the
     * rest.
     */
    public static final class ViewIds {
        public static final int VIEW_A_LC = 2131296273;
        public static final int VIEW_B_LC = 2131296274;
        public static final int VIEW_C_LC = 2131296279;
        public static final int VIEW_D_LC = 2131296288;
        public static final int VIEW_E_LC = 2131296291;
        public static final int VIEW_F_LC = 2131297267;

        private ViewIds() {
        }
    }

    /**
     * STYLEABLE_B_LC to STYLEABLE_Z_LC give 0 to 24 and STYLEABLE_A to STYLEABLE_L give 25 to 36,
     * so together they number exactly the 37 entries of STYLEABLE_A_LC. STYLEABLE_N and
     * STYLEABLE_O give 0 and 1, the two slots of STYLEABLE_M.
     */
    public static final class StyleableIds {
        public static final int STYLEABLE_A = 25;
        public static final int STYLEABLE_B = 26;
        public static final int STYLEABLE_C = 27;
        public static final int STYLEABLE_D = 28;
        public static final int STYLEABLE_E = 29;
        public static final int STYLEABLE_F = 30;
        public static final int STYLEABLE_G = 31;
        public static final int STYLEABLE_H = 32;
        public static final int STYLEABLE_I = 33;
        public static final int STYLEABLE_J = 34;
        public static final int STYLEABLE_K = 35;
        public static final int STYLEABLE_L = 36;
        /**
         * These repeat values used below, but a position only means something against the array it
         * indexes, so equal numbers do not clash.
         */
        public static final int STYLEABLE_N = 0;
        public static final int STYLEABLE_O = 1;

        public static final int STYLEABLE_B_LC = 0;
        public static final int STYLEABLE_C_LC = 1;
        public static final int STYLEABLE_D_LC = 2;
        public static final int STYLEABLE_E_LC = 3;
        public static final int STYLEABLE_F_LC = 4;
        public static final int STYLEABLE_G_LC = 5;
        public static final int STYLEABLE_H_LC = 6;
        public static final int STYLEABLE_I_LC = 7;
        public static final int STYLEABLE_J_LC = 8;
        public static final int STYLEABLE_K_LC = 9;
        public static final int STYLEABLE_L_LC = 10;
        public static final int STYLEABLE_M_LC = 11;
        public static final int STYLEABLE_N_LC = 12;
        public static final int STYLEABLE_O_LC = 13;
        public static final int STYLEABLE_P_LC = 14;
        public static final int STYLEABLE_Q_LC = 15;
        public static final int STYLEABLE_R_LC = 16;
        public static final int STYLEABLE_S_LC = 17;
        public static final int STYLEABLE_T_LC = 18;
        public static final int STYLEABLE_U_LC = 19;
        public static final int STYLEABLE_V_LC = 20;
        public static final int STYLEABLE_W_LC = 21;
        public static final int STYLEABLE_X_LC = 22;
        public static final int STYLEABLE_Y_LC = 23;
        public static final int STYLEABLE_Z_LC = 24;
        /**
         * 37 ascending entries: two small values, then AttrIds ids from ATTR_C_LC to ATTR_T. Any
         * constant left out, such as ATTR_D_LC or ATTR_F, leaves a gap. Inserting or reordering
         * entries shifts every later position, so the index constants above would need the same
         * change.
         */
        public static final int[] STYLEABLE_A_LC = {16842986, 16842987, 2130904049, 2130904051, 2130904052, 2130904053, 2130904060, 2130904061, 2130904062, 2130904063, 2130904064, 2130904065, 2130904066, 2130904069, 2130904070, 2130904071, 2130904072, 2130904073, 2130904074, 2130904075, 2130904076, 2130904077, 2130904078, 2130904080, 2130904081, 2130904082, 2130904083, 2130904084, 2130904085, 2130904086, 2130904087, 2130904088, 2130904089, 2130904090, 2130904091, 2130904092, 2130904093};
        /**
         * ATTR_A_LC then ATTR_B_LC, so position 0 reads the first and 1 the second.
         */
        public static final int[] STYLEABLE_M = {2130903747, 2130903748};

        private StyleableIds() {
        }
    }

    /**
     * Two adjacent string ids, 2131820882 and 2131820883, distinct from the one in
     * LibraryIds.StringIds.
     */
    public static final class StringIds {
        public static final int STRING_A_LC = 2131820882;
        public static final int STRING_B_LC = 2131820883;

        private StringIds() {
        }
    }

    public static final class StyleIds {
        public static final int STYLE_A_LC = 2131886468;

        private StyleIds() {
        }
    }
}
