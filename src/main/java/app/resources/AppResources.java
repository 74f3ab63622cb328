/*
 * Groups integer identifiers into nested holder classes by kind, so code can use a short field
 * name instead of a raw number. Every class here is a static-only holder with a private
 * constructor. StyleableIds also holds small zero-based positions and int arrays, and many array
 * entries repeat AttrIds values. Most fields are compile-time constants copied into calling code
 * when it compiles, so changing a value means recompiling its users. The few fields assigned in
 * static blocks are read at run time instead.
 */
package app.resources;

public final class AppResources {

    private AppResources() {
        // no instance
    }


    /**
     * Holds one value under the name a. The same letters appear in the sibling holders with
     * different values, so only the class prefix tells them apart.
     */
    public static final class LayoutIds {
        public static final int a = 2131361845;

        private LayoutIds() {
            // no instance
        }
    }

    /**
     * Seven values that ascend in the same order as their letters a to g. The gaps between them
     * are uneven, so no value can be computed from another.
     */
    public static final class LayoutIdsExtra {
        public static final int a = 2131492978;
        public static final int b = 2131493175;
        public static final int c = 2131493176;
        public static final int d = 2131493183;
        public static final int e = 2131493184;
        public static final int f = 2131493188;
        public static final int g = 2131493189;

        private LayoutIdsExtra() {
            // no instance
        }
    }

    /**
     * Fields follow letter order, not value order. a through z run from 2131296297 to 2131296322
     * in steps of one and continue through A to G at 2131296323 to 2131296329; after that the
     * steps are irregular. The names with a trailing 0 hold the largest values.
     */
    public static final class IdIds {
        public static final int A = 2131296323;
        public static final int B = 2131296324;
        public static final int C = 2131296325;
        public static final int D = 2131296326;
        public static final int E = 2131296327;
        public static final int F = 2131296328;
        public static final int G = 2131296329;
        public static final int H = 2131296341;
        public static final int I = 2131296343;
        public static final int J = 2131296344;
        public static final int K = 2131296350;
        public static final int L = 2131296351;
        public static final int M = 2131296368;
        public static final int N = 2131296389;
        public static final int O = 2131296390;
        public static final int P = 2131296478;
        public static final int Q = 2131296524;
        public static final int R = 2131296559;
        public static final int S = 2131296626;
        public static final int T = 2131296659;
        public static final int U = 2131296660;
        public static final int V = 2131296678;
        public static final int W = 2131296682;
        public static final int X = 2131296840;
        public static final int Y = 2131296844;
        public static final int Z = 2131296845;
        public static final int a = 2131296297;
        public static final int a0 = 2131297048;
        public static final int b = 2131296298;
        public static final int b0 = 2131297049;
        public static final int c = 2131296299;
        public static final int c0 = 2131297051;
        public static final int d = 2131296300;
        public static final int d0 = 2131297052;
        public static final int e = 2131296301;
        public static final int e0 = 2131297053;
        public static final int f = 2131296302;
        public static final int f0 = 2131297133;
        public static final int g = 2131296303;
        public static final int g0 = 2131297135;
        public static final int h = 2131296304;
        public static final int h0 = 2131297136;
        public static final int i = 2131296305;
        public static final int i0 = 2131297269;
        public static final int j = 2131296306;
        public static final int j0 = 2131297287;
        public static final int k = 2131296307;
        public static final int k0 = 2131297288;
        public static final int l = 2131296308;
        public static final int l0 = 2131297289;
        public static final int m = 2131296309;
        public static final int m0 = 2131297290;
        public static final int n = 2131296310;
        public static final int n0 = 2131297295;
        public static final int o = 2131296311;
        public static final int o0 = 2131297297;
        public static final int p = 2131296312;
        public static final int p0 = 2131297298;
        public static final int q = 2131296313;
        public static final int q0 = 2131297299;
        public static final int r = 2131296314;
        public static final int r0 = 2131297311;
        public static final int s = 2131296315;
        public static final int s0 = 2131297312;
        public static final int t = 2131296316;
        public static final int t0 = 2131297332;
        public static final int u = 2131296317;
        public static final int u0 = 2131297333;
        public static final int v = 2131296318;
        public static final int v0 = 2131297345;
        public static final int w = 2131296319;
        public static final int x = 2131296320;
        public static final int y = 2131296321;
        public static final int z = 2131296322;

        private IdIds() {
            // no instance
        }
    }

    /**
     * Four values in letter order; a and b differ by one, c and d by two.
     */
    public static final class ColorIds {
        public static final int a = 2131034799;
        public static final int b = 2131034800;
        public static final int c = 2131034856;
        public static final int d = 2131034858;

        private ColorIds() {
            // no instance
        }
    }

    /**
     * Twelve values that run consecutively by one from a to l, so letter order and numeric order
     * agree.
     */
    public static final class DimenIds {
        public static final int a = 2131165549;
        public static final int b = 2131165550;
        public static final int c = 2131165551;
        public static final int d = 2131165552;
        public static final int e = 2131165553;
        public static final int f = 2131165554;
        public static final int g = 2131165555;
        public static final int h = 2131165556;
        public static final int i = 2131165557;
        public static final int j = 2131165558;
        public static final int k = 2131165559;
        public static final int l = 2131165560;

        private DimenIds() {
            // no instance
        }
    }

    /**
     * Two runs that each step by one: a to g, then h to v starting much higher. The jump between g
     * and h breaks any arithmetic across the runs.
     */
    public static final class BoolIds {
        public static final int a = 2131099736;
        public static final int b = 2131099737;
        public static final int c = 2131099738;
        public static final int d = 2131099739;
        public static final int e = 2131099740;
        public static final int f = 2131099741;
        public static final int g = 2131099742;
        public static final int h = 2131100597;
        public static final int i = 2131100598;
        public static final int j = 2131100599;
        public static final int k = 2131100600;
        public static final int l = 2131100601;
        public static final int m = 2131100602;
        public static final int n = 2131100603;
        public static final int o = 2131100604;
        public static final int p = 2131100605;
        public static final int q = 2131100606;
        public static final int r = 2131100607;
        public static final int s = 2131100608;
        public static final int t = 2131100609;
        public static final int u = 2131100610;
        public static final int v = 2131100611;

        private BoolIds() {
            // no instance
        }
    }

    /**
     * Many of these values reappear inside the StyleableIds arrays. For example, m and t are the
     * two entries of ButtonAttrs, and n, o, p, q, r and s are six of the seven ToolbarAttrs
     * entries.
     */
    public static final class AttrIds {
        public static final int a = 2130903086;
        /**
         * Declared blank and assigned in the static block below, so it is not a compile-time
         * constant. Callers read it at run time, and it cannot serve as a switch case label.
         */
        public static final int b;
        public static final int c = 2130903541;
        public static final int d = 2130903543;
        public static final int e = 2130903544;
        public static final int f = 2130903545;
        public static final int g = 2130903546;
        public static final int h = 2130903547;
        public static final int i = 2130903548;
        public static final int j = 2130903550;
        public static final int k = 2130903551;
        public static final int l = 2130903552;
        public static final int m = 2130903649;
        public static final int n = 2130903661;
        public static final int o = 2130903662;
        public static final int p = 2130903664;
        public static final int q = 2130903719;
        public static final int r = 2130903731;
        public static final int s = 2130903732;
        public static final int t = 2130904125;
        public static final int u = 2130904332;

        static {
            // The only assignment of b; a blank static final left unassigned here would not
            // compile.
            b = 2130903375;
        }

        private AttrIds() {
            // no instance
        }
    }

    public static final class StringIds {
        public static final int a = 2131820899;

        private StringIds() {
            // no instance
        }
    }

    /**
     * All eight values ascend in letter order, though the steps between them vary.
     */
    public static final class StyleIds {
        public static final int a = 2131886529;
        public static final int b = 2131886530;
        public static final int c = 2131886532;
        public static final int d = 2131886535;
        public static final int e = 2131886537;
        public static final int f = 2131886885;
        public static final int g = 2131886886;
        /**
         * A blank final set in the static block. It is not a constant expression, so callers load
         * it when this class is initialized rather than having it copied in.
         */
        public static final int h;

        static {
            h = 2131887159;
        }

        private StyleIds() {
            // no instance
        }
    }

    /**
     * Mixes small zero-based positions with int arrays. The positions restart at zero for each run
     * of letters, and the missing letters separate the runs. The runs hold ten, twelve, two, five,
     * two, seven and seven values, and each count equals the length of one of the seven arrays.
     */
    public static final class StyleableIds {
        public static final int A = 0;
        public static final int B = 1;
        public static final int C = 2;
        public static final int D = 3;
        public static final int E = 4;
        public static final int F = 5;
        public static final int G = 6;
        public static final int H = 7;
        public static final int I = 8;
        public static final int J = 9;
        public static final int L = 0;
        public static final int M = 1;
        public static final int N = 2;
        public static final int O = 3;
        public static final int P = 4;
        public static final int Q = 5;
        public static final int R = 6;
        public static final int S = 7;
        public static final int T = 8;
        public static final int U = 9;
        public static final int V = 10;
        public static final int W = 11;
        public static final int Y = 0;
        public static final int Z = 1;
        public static final int b = 0;
        public static final int c = 1;
        public static final int d = 2;
        public static final int e = 3;
        public static final int f = 4;
        /**
         * h, i and k to q are blank finals set in the static block, so, unlike the other
         * positions, they are not constant expressions.
         */
        public static final int h;
        public static final int i;
        public static final int k;
        public static final int l;
        public static final int m;
        public static final int n;
        public static final int o;
        public static final int p;
        public static final int q;
        public static final int s = 0;
        public static final int t = 1;
        public static final int u = 2;
        public static final int v = 3;
        public static final int w = 4;
        public static final int x = 5;
        public static final int y = 6;
        /**
         * Each array is in ascending numeric order. If an array is read by position, inserting a
         * value shifts every later position, and any index constant for it would have to move as
         * well.
         */
        public static final int[] ItemAttrs;
        public static final int[] ButtonAttrs;
        public static final int[] ToolbarAttrs;
        public static final int[] ViewAttrs;
        public static final int[] SwitchCompatAttrs;
        public static final int[] TextViewAttrs;
        public static final int[] GradientAttrs;

        static {
            h = 0;
            i = 1;
            k = 0;
            l = 1;
            m = 2;
            n = 3;
            o = 4;
            p = 5;
            q = 6;
            // The first entry also opens GradientAttrs, and the fourth equals AttrIds.a. The fifth
            // matches no AttrIds field.
            ItemAttrs = new int[]{16843173, 16843551, 16844359, 2130903086, 2130903650};
            // Both entries match AttrIds fields: m, then t.
            ButtonAttrs = new int[]{2130903649, 2130904125};
            // The entries after the first are AttrIds n, o, p, q, r and s, in that order.
            ToolbarAttrs = new int[]{16842931, 2130903661, 2130903662, 2130903664, 2130903719, 2130903731,
                    2130903732};
            // The first six entries are AttrIds d to i. The seventh falls between AttrIds i and j
            // and has no AttrIds field.
            ViewAttrs = new int[]{2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548,
                    2130903549};
            // The last five entries are AttrIds c, j, k, l and u.
            SwitchCompatAttrs = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903541,
                    2130903550, 2130903551, 2130903552, 2130904332};
            // Twelve entries, none of which match an AttrIds field.
            TextViewAttrs = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                    16843275, 16844048, 16844049, 16844050, 16844051};
            GradientAttrs = new int[]{16843173, 16844052};
        }

        private StyleableIds() {
            // no instance
        }
    }
}
