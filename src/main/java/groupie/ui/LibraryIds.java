/*
 * Holds a second set of fixed integer ids as public static final constants, grouped into ten
 * nested holder classes. StyleableIds pairs int arrays with runs of plain int positions. Each
 * array lists ids in ascending order, partly drawn from AttrIds here. Each run starts at 0, and
 * the run lengths match the array sizes. No value is computed and no holder can be instantiated,
 * so every read is of a literal fixed when the reader is compiled.
 */
package groupie.ui;

public final class LibraryIds {
    /**
     * Private, like each nested holder's constructor, so no class here can be created and all
     * access is static.
     */
    private LibraryIds() {
    }

    /**
     * Compile-time constants: readers get the value copied in when they are compiled, so changing
     * one needs those readers recompiled too.
     */
    public static final class AttrIds {
        /**
         * ATTR_A_LC is an entry of StyleableIds.STYLEABLE_A_LC. ATTR_B_LC to ATTR_F_LC are
         * consecutive, and all five sit in STYLEABLE_P.
         */
        public static final int ATTR_A_LC = 2130903086;
        public static final int ATTR_B_LC = 2130903505;
        public static final int ATTR_C_LC = 2130903506;
        public static final int ATTR_D_LC = 2130903507;
        public static final int ATTR_E_LC = 2130903508;
        public static final int ATTR_F_LC = 2130903509;
        /**
         * ATTR_G_LC appears in STYLEABLE_O_LC. ATTR_H_LC to ATTR_M_LC are consecutive and make up
         * the first six entries of STYLEABLE_G_LC, whose seventh entry, 2130903549, has no
         * constant here.
         */
        public static final int ATTR_G_LC = 2130903541;
        public static final int ATTR_H_LC = 2130903543;
        public static final int ATTR_I_LC = 2130903544;
        public static final int ATTR_J_LC = 2130903545;
        public static final int ATTR_K_LC = 2130903546;
        public static final int ATTR_L_LC = 2130903547;
        public static final int ATTR_M_LC = 2130903548;
        /**
         * ATTR_N_LC, ATTR_O_LC and ATTR_P_LC sit together in STYLEABLE_O_LC, as does ATTR_V_LC
         * further down.
         */
        public static final int ATTR_N_LC = 2130903550;
        public static final int ATTR_O_LC = 2130903551;
        public static final int ATTR_P_LC = 2130903552;
        /**
         * ATTR_Q_LC, ATTR_S_LC, ATTR_T_LC and ATTR_U_LC belong to STYLEABLE_P. ATTR_R_LC is in
         * none of the StyleableIds arrays.
         */
        public static final int ATTR_Q_LC = 2130903660;
        public static final int ATTR_R_LC = 2130903982;
        public static final int ATTR_S_LC = 2130903987;
        public static final int ATTR_T_LC = 2130904037;
        public static final int ATTR_U_LC = 2130904111;
        public static final int ATTR_V_LC = 2130904332;

        private AttrIds() {
        }
    }

    public static final class ColorIds {
        /**
         * Values rise in declaration order but are not contiguous. COLOR_A_LC and COLOR_B_LC are
         * adjacent, as are COLOR_C_LC and COLOR_D_LC, while COLOR_E_LC and COLOR_F_LC differ by
         * two.
         */
        public static final int COLOR_A_LC = 2131034147;
        public static final int COLOR_B_LC = 2131034148;
        public static final int COLOR_C_LC = 2131034799;
        public static final int COLOR_D_LC = 2131034800;
        public static final int COLOR_E_LC = 2131034856;
        public static final int COLOR_F_LC = 2131034858;

        private ColorIds() {
        }
    }

    public static final class DimenIds {
        /**
         * DIMEN_A and DIMEN_B are declared first, but their values, 2131100610 and 2131100611,
         * come right after DIMEN_Z_LC's 2131100609; declaration order here does not follow value
         * order.
         */
        public static final int DIMEN_A = 2131100610;
        /**
         * DIMEN_A_LC to DIMEN_G_LC are seven consecutive values, after which the block jumps to
         * 2131100191.
         */
        public static final int DIMEN_A_LC = 2131099736;
        public static final int DIMEN_B = 2131100611;
        public static final int DIMEN_B_LC = 2131099737;
        public static final int DIMEN_C_LC = 2131099738;
        public static final int DIMEN_D_LC = 2131099739;
        public static final int DIMEN_E_LC = 2131099740;
        public static final int DIMEN_F_LC = 2131099741;
        public static final int DIMEN_G_LC = 2131099742;
        public static final int DIMEN_H_LC = 2131100191;
        public static final int DIMEN_I_LC = 2131100192;
        public static final int DIMEN_J_LC = 2131100193;
        public static final int DIMEN_K_LC = 2131100201;
        public static final int DIMEN_L_LC = 2131100202;
        public static final int DIMEN_M_LC = 2131100203;
        /**
         * DIMEN_N_LC to DIMEN_Z_LC are thirteen consecutive values, 2131100597 to 2131100609.
         */
        public static final int DIMEN_N_LC = 2131100597;
        public static final int DIMEN_O_LC = 2131100598;
        public static final int DIMEN_P_LC = 2131100599;
        public static final int DIMEN_Q_LC = 2131100600;
        public static final int DIMEN_R_LC = 2131100601;
        public static final int DIMEN_S_LC = 2131100602;
        public static final int DIMEN_T_LC = 2131100603;
        public static final int DIMEN_U_LC = 2131100604;
        public static final int DIMEN_V_LC = 2131100605;
        public static final int DIMEN_W_LC = 2131100606;
        public static final int DIMEN_X_LC = 2131100607;
        public static final int DIMEN_Y_LC = 2131100608;
        public static final int DIMEN_Z_LC = 2131100609;

        private DimenIds() {
        }
    }

    /**
     * Twelve consecutive ids, from DRAWABLE_A_LC at 2131165549 up to DRAWABLE_L_LC at 2131165560.
     */
    public static final class DrawableIds {
        public static final int DRAWABLE_A_LC = 2131165549;
        public static final int DRAWABLE_B_LC = 2131165550;
        public static final int DRAWABLE_C_LC = 2131165551;
        public static final int DRAWABLE_D_LC = 2131165552;
        public static final int DRAWABLE_E_LC = 2131165553;
        public static final int DRAWABLE_F_LC = 2131165554;
        public static final int DRAWABLE_G_LC = 2131165555;
        public static final int DRAWABLE_H_LC = 2131165556;
        public static final int DRAWABLE_I_LC = 2131165557;
        public static final int DRAWABLE_J_LC = 2131165558;
        public static final int DRAWABLE_K_LC = 2131165559;
        public static final int DRAWABLE_L_LC = 2131165560;

        private DrawableIds() {
        }
    }

    /**
     * Two interleaved series. VIEW_A_LC to VIEW_Z_LC are 26 consecutive values, 2131296297 to
     * 2131296322. VIEW_A to VIEW_Z start right after, at 2131296323, stay consecutive through
     * VIEW_G, then spread out with gaps.
     */
    public static final class ViewIds {
        public static final int VIEW_A_LC = 2131296297;
        public static final int VIEW_A = 2131296323;
        public static final int VIEW_B_LC = 2131296298;
        public static final int VIEW_B = 2131296324;
        public static final int VIEW_C_LC = 2131296299;
        public static final int VIEW_C = 2131296325;
        public static final int VIEW_D_LC = 2131296300;
        public static final int VIEW_D = 2131296326;
        public static final int VIEW_E_LC = 2131296301;
        public static final int VIEW_E = 2131296327;
        public static final int VIEW_F_LC = 2131296302;
        public static final int VIEW_F = 2131296328;
        public static final int VIEW_G_LC = 2131296303;
        public static final int VIEW_G = 2131296329;
        public static final int VIEW_H_LC = 2131296304;
        public static final int VIEW_H = 2131296341;
        public static final int VIEW_I_LC = 2131296305;
        public static final int VIEW_I = 2131296343;
        public static final int VIEW_J_LC = 2131296306;
        public static final int VIEW_J = 2131296344;
        public static final int VIEW_K_LC = 2131296307;
        public static final int VIEW_K = 2131296350;
        public static final int VIEW_L_LC = 2131296308;
        public static final int VIEW_L = 2131296351;
        public static final int VIEW_M_LC = 2131296309;
        public static final int VIEW_M = 2131296368;
        public static final int VIEW_N_LC = 2131296310;
        public static final int VIEW_N = 2131296389;
        public static final int VIEW_O_LC = 2131296311;
        public static final int VIEW_O = 2131296478;
        public static final int VIEW_P_LC = 2131296312;
        public static final int VIEW_P = 2131296524;
        public static final int VIEW_Q_LC = 2131296313;
        public static final int VIEW_Q = 2131296626;
        public static final int VIEW_R_LC = 2131296314;
        public static final int VIEW_R = 2131296659;
        public static final int VIEW_S_LC = 2131296315;
        public static final int VIEW_S = 2131296660;
        public static final int VIEW_T_LC = 2131296316;
        public static final int VIEW_T = 2131296678;
        public static final int VIEW_U_LC = 2131296317;
        public static final int VIEW_U = 2131296682;
        public static final int VIEW_V_LC = 2131296318;
        public static final int VIEW_V = 2131296685;
        public static final int VIEW_W_LC = 2131296319;
        public static final int VIEW_W = 2131296844;
        public static final int VIEW_X_LC = 2131296320;
        public static final int VIEW_X = 2131296845;
        public static final int VIEW_Y_LC = 2131296321;
        public static final int VIEW_Y = 2131297049;
        public static final int VIEW_Z_LC = 2131296322;
        public static final int VIEW_Z = 2131297051;
        /**
         * VIEW_A0_LC onward lies above every other view id here, starting one past VIEW_Z, and
         * comes in small adjacent groups.
         */
        public static final int VIEW_A0_LC = 2131297052;
        public static final int VIEW_B0_LC = 2131297053;
        public static final int VIEW_C0_LC = 2131297135;
        public static final int VIEW_D0_LC = 2131297136;
        public static final int VIEW_E0_LC = 2131297287;
        public static final int VIEW_F0_LC = 2131297288;
        public static final int VIEW_G0_LC = 2131297289;
        public static final int VIEW_H0_LC = 2131297290;
        public static final int VIEW_I0_LC = 2131297295;
        public static final int VIEW_J0_LC = 2131297297;
        public static final int VIEW_K0_LC = 2131297298;
        public static final int VIEW_L0_LC = 2131297299;
        public static final int VIEW_M0_LC = 2131297311;
        public static final int VIEW_N0_LC = 2131297312;
        public static final int VIEW_O0_LC = 2131297332;
        public static final int VIEW_P0_LC = 2131297333;

        private ViewIds() {
        }
    }

    /**
     * Six runs of plain positions, each starting at 0, with lengths 2, 12, 12, 5, 7 and 10. These
     * equal the sizes of the six arrays below. A position is only meaningful against an array of
     * matching size, and equal numbers in different runs do not clash.
     */
    public static final class StyleableIds {
        /**
         * First run: STYLEABLE_N and STYLEABLE_O give 0 and 1, matching the two entries of
         * STYLEABLE_M.
         */
        public static final int STYLEABLE_N = 0;
        public static final int STYLEABLE_O = 1;
        public static final int STYLEABLE_A = 0;
        public static final int STYLEABLE_B = 1;
        public static final int STYLEABLE_C = 2;
        public static final int STYLEABLE_D = 3;
        public static final int STYLEABLE_E = 4;
        public static final int STYLEABLE_F = 5;
        public static final int STYLEABLE_G = 6;
        public static final int STYLEABLE_H = 7;
        public static final int STYLEABLE_I = 8;
        public static final int STYLEABLE_J = 9;
        public static final int STYLEABLE_K = 10;
        public static final int STYLEABLE_L = 11;
        /**
         * Counting STYLEABLE_A0_LC and STYLEABLE_B0_LC as 10 and 11, this run has twelve
         * positions, the same count as STYLEABLE_A to STYLEABLE_L. STYLEABLE_Z_ARR_LC and
         * STYLEABLE_P both hold twelve entries.
         */
        public static final int STYLEABLE_Q = 0;
        public static final int STYLEABLE_R = 1;
        public static final int STYLEABLE_S = 2;
        public static final int STYLEABLE_T = 3;
        public static final int STYLEABLE_U = 4;
        public static final int STYLEABLE_V = 5;
        public static final int STYLEABLE_W = 6;
        public static final int STYLEABLE_X = 7;
        public static final int STYLEABLE_Y = 8;
        public static final int STYLEABLE_Z = 9;
        public static final int STYLEABLE_A0_LC = 10;
        public static final int STYLEABLE_B0_LC = 11;
        /**
         * Five positions, 0 to 4, the size of STYLEABLE_A_LC.
         */
        public static final int STYLEABLE_B_LC = 0;
        public static final int STYLEABLE_C_LC = 1;
        public static final int STYLEABLE_D_LC = 2;
        public static final int STYLEABLE_E_LC = 3;
        public static final int STYLEABLE_F_LC = 4;
        /**
         * Seven positions, 0 to 6, the size of STYLEABLE_G_LC.
         */
        public static final int STYLEABLE_H_LC = 0;
        public static final int STYLEABLE_I_LC = 1;
        public static final int STYLEABLE_J_LC = 2;
        public static final int STYLEABLE_K_LC = 3;
        public static final int STYLEABLE_L_LC = 4;
        public static final int STYLEABLE_M_LC = 5;
        public static final int STYLEABLE_N_LC = 6;
        /**
         * Ten positions, 0 to 9, the size of STYLEABLE_O_LC.
         */
        public static final int STYLEABLE_P_LC = 0;
        public static final int STYLEABLE_Q_LC = 1;
        public static final int STYLEABLE_R_LC = 2;
        public static final int STYLEABLE_S_LC = 3;
        public static final int STYLEABLE_T_LC = 4;
        public static final int STYLEABLE_U_LC = 5;
        public static final int STYLEABLE_V_LC = 6;
        public static final int STYLEABLE_W_LC = 7;
        public static final int STYLEABLE_X_LC = 8;
        public static final int STYLEABLE_Y_LC = 9;
        /**
         * Five ascending ids: three small values, then ATTR_A_LC, then 2130903650, which AttrIds
         * does not name. Each entry's position is fixed by this order, so inserting or reordering
         * entries shifts every later position and its index constant.
         */
        public static final int[] STYLEABLE_A_LC = {16843173, 16843551, 16844359, 2130903086, 2130903650};
        /**
         * ATTR_H_LC through ATTR_M_LC in order, then 2130903549, which AttrIds does not name.
         */
        public static final int[] STYLEABLE_G_LC = {2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549};
        /**
         * Five small values, then ATTR_G_LC, ATTR_N_LC, ATTR_O_LC, ATTR_P_LC and ATTR_V_LC, all
         * ascending.
         */
        public static final int[] STYLEABLE_O_LC = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903541, 2130903550, 2130903551, 2130903552, 2130904332};
        /**
         * Twelve ascending values, none of which matches a constant in this file.
         */
        public static final int[] STYLEABLE_Z_ARR_LC = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Its first value, 16843173, is also the first entry of STYLEABLE_A_LC, so one id can sit
         * in several arrays at different positions.
         */
        public static final int[] STYLEABLE_M = {16843173, 16844052};
        /**
         * Three small values, then ATTR_B_LC to ATTR_F_LC, ATTR_Q_LC, ATTR_S_LC, ATTR_T_LC and
         * ATTR_U_LC, ascending. Its second value, 16842987, also appears in
         * ResourceIds.StyleableIds.STYLEABLE_A_LC.
         */
        public static final int[] STYLEABLE_P = {16842948, 16842987, 16842993, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903660, 2130903987, 2130904037, 2130904111};

        private StyleableIds() {
        }
    }

    /**
     * Layout ids in ascending order, with three adjacent pairs: B and C, D and E, F and G.
     */
    public static final class LayoutIds {
        public static final int LAYOUT_A_LC = 2131492978;
        public static final int LAYOUT_B_LC = 2131493175;
        public static final int LAYOUT_C_LC = 2131493176;
        public static final int LAYOUT_D_LC = 2131493183;
        public static final int LAYOUT_E_LC = 2131493184;
        public static final int LAYOUT_F_LC = 2131493188;
        public static final int LAYOUT_G_LC = 2131493189;

        private LayoutIds() {
        }
    }

    public static final class StringIds {
        /**
         * Distinct from both string ids in ResourceIds.StringIds.
         */
        public static final int STRING_A_LC = 2131820899;

        private StringIds() {
        }
    }

    /**
     * Theme ids rise in declaration order. THEME_F_LC and THEME_G_LC jump well above the first
     * five.
     */
    public static final class ThemeIds {
        public static final int THEME_A_LC = 2131886529;
        public static final int THEME_B_LC = 2131886530;
        public static final int THEME_C_LC = 2131886532;
        public static final int THEME_D_LC = 2131886535;
        public static final int THEME_E_LC = 2131886537;
        public static final int THEME_F_LC = 2131886885;
        public static final int THEME_G_LC = 2131886886;

        private ThemeIds() {
        }
    }

    public static final class IntegerIds {
        /**
         * Sole constant in this holder, read directly with no lookup or computation.
         */
        public static final int INTEGER_A_LC = 2131361845;

        private IntegerIds() {
        }
    }
}
