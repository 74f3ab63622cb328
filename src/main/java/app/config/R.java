package app.config;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int a = 0x7f03002e;
        public static final int b = 0x7f0301d1;
        public static final int c = 0x7f0301d2;
        public static final int d = 0x7f0301d3;
        public static final int e = 0x7f0301d4;
        public static final int f = 0x7f0301d5;
        public static final int g = 0x7f0301f5;
        public static final int h = 0x7f0301f7;
        public static final int i = 0x7f0301f8;
        public static final int j = 0x7f0301f9;
        public static final int k = 0x7f0301fa;
        public static final int l = 0x7f0301fb;
        public static final int m = 0x7f0301fc;
        public static final int n = 0x7f0301fe;
        public static final int o = 0x7f0301ff;
        public static final int p = 0x7f030200;
        public static final int q = 0x7f03026c;
        public static final int r = 0x7f0303ae;
        public static final int s = 0x7f0303b3;
        public static final int t = 0x7f0303e5;
        public static final int u = 0x7f03042f;
        public static final int v = 0x7f03050c;
    }
    public static final class bool {
        private bool() {}

        public static final int a = 0x7f050023;
        public static final int b = 0x7f050024;
        public static final int c = 0x7f0502af;
        public static final int d = 0x7f0502b0;
        public static final int e = 0x7f0502e8;
        public static final int f = 0x7f0502ea;
    }
    public static final class color {
        private color() {}

        public static final int a = 0x7f060058;
        public static final int b = 0x7f060059;
        public static final int c = 0x7f06005a;
        public static final int d = 0x7f06005b;
        public static final int e = 0x7f06005c;
        public static final int f = 0x7f06005d;
        public static final int g = 0x7f06005e;
        public static final int h = 0x7f06021f;
        public static final int i = 0x7f060220;
        public static final int j = 0x7f060221;
        public static final int k = 0x7f060229;
        public static final int l = 0x7f06022a;
        public static final int m = 0x7f06022b;
        public static final int n = 0x7f0603b5;
        public static final int o = 0x7f0603b6;
        public static final int p = 0x7f0603b7;
        public static final int q = 0x7f0603b8;
        public static final int r = 0x7f0603b9;
        public static final int s = 0x7f0603ba;
        public static final int t = 0x7f0603bb;
        public static final int u = 0x7f0603bc;
        public static final int v = 0x7f0603bd;
        public static final int w = 0x7f0603be;
        public static final int x = 0x7f0603bf;
        public static final int y = 0x7f0603c0;
        public static final int z = 0x7f0603c1;
        public static final int A = 0x7f0603c2;
        public static final int B = 0x7f0603c3;
    }
    public static final class dimen {
        private dimen() {}

        public static final int a = 0x7f07016d;
        public static final int b = 0x7f07016e;
        public static final int c = 0x7f07016f;
        public static final int d = 0x7f070170;
        public static final int e = 0x7f070171;
        public static final int f = 0x7f070172;
        public static final int g = 0x7f070173;
        public static final int h = 0x7f070174;
        public static final int i = 0x7f070175;
        public static final int j = 0x7f070176;
        public static final int k = 0x7f070177;
        public static final int l = 0x7f070178;
    }
    public static final class id {
        private id() {}

        public static final int a = 0x7f090029;
        public static final int b = 0x7f09002a;
        public static final int c = 0x7f09002b;
        public static final int d = 0x7f09002c;
        public static final int e = 0x7f09002d;
        public static final int f = 0x7f09002e;
        public static final int g = 0x7f09002f;
        public static final int h = 0x7f090030;
        public static final int i = 0x7f090031;
        public static final int j = 0x7f090032;
        public static final int k = 0x7f090033;
        public static final int l = 0x7f090034;
        public static final int m = 0x7f090035;
        public static final int n = 0x7f090036;
        public static final int o = 0x7f090037;
        public static final int p = 0x7f090038;
        public static final int q = 0x7f090039;
        public static final int r = 0x7f09003a;
        public static final int s = 0x7f09003b;
        public static final int t = 0x7f09003c;
        public static final int u = 0x7f09003d;
        public static final int v = 0x7f09003e;
        public static final int w = 0x7f09003f;
        public static final int x = 0x7f090040;
        public static final int y = 0x7f090041;
        public static final int z = 0x7f090042;
        public static final int A = 0x7f090043;
        public static final int B = 0x7f090044;
        public static final int C = 0x7f090045;
        public static final int D = 0x7f090046;
        public static final int E = 0x7f090047;
        public static final int F = 0x7f090048;
        public static final int G = 0x7f090049;
        public static final int H = 0x7f090055;
        public static final int I = 0x7f090057;
        public static final int J = 0x7f090058;
        public static final int K = 0x7f09005e;
        public static final int L = 0x7f09005f;
        public static final int M = 0x7f090070;
        public static final int N = 0x7f090085;
        public static final int O = 0x7f0900de;
        public static final int P = 0x7f09010c;
        public static final int Q = 0x7f090172;
        public static final int R = 0x7f090193;
        public static final int S = 0x7f090194;
        public static final int T = 0x7f0901a6;
        public static final int U = 0x7f0901aa;
        public static final int V = 0x7f0901ad;
        public static final int W = 0x7f09024c;
        public static final int X = 0x7f09024d;
        public static final int Y = 0x7f090319;
        public static final int Z = 0x7f09031b;
        public static final int a0 = 0x7f09031c;
        public static final int b0 = 0x7f09031d;
        public static final int c0 = 0x7f09036f;
        public static final int d0 = 0x7f090370;
        public static final int e0 = 0x7f090407;
        public static final int f0 = 0x7f090408;
        public static final int g0 = 0x7f090409;
        public static final int h0 = 0x7f09040a;
        public static final int i0 = 0x7f09040f;
        public static final int j0 = 0x7f090411;
        public static final int k0 = 0x7f090412;
        public static final int l0 = 0x7f090413;
        public static final int m0 = 0x7f09041f;
        public static final int n0 = 0x7f090420;
        public static final int o0 = 0x7f090434;
        public static final int p0 = 0x7f090435;
    }
    public static final class integer {
        private integer() {}

        public static final int a = 0x7f0a0035;
    }
    public static final class layout {
        private layout() {}

        public static final int a = 0x7f0c0072;
        public static final int b = 0x7f0c0137;
        public static final int c = 0x7f0c0138;
        public static final int d = 0x7f0c013f;
        public static final int e = 0x7f0c0140;
        public static final int f = 0x7f0c0144;
        public static final int g = 0x7f0c0145;
    }
    public static final class string {
        private string() {}

        public static final int a = 0x7f110163;
    }
    public static final class style {
        private style() {}

        public static final int a = 0x7f1201c1;
        public static final int b = 0x7f1201c2;
        public static final int c = 0x7f1201c4;
        public static final int d = 0x7f1201c7;
        public static final int e = 0x7f1201c9;
        public static final int f = 0x7f120325;
        public static final int g = 0x7f120326;
    }
    public static final class styleable {
        private styleable() {}

        public static final int A = 0x00000000;
        public static final int B = 0x00000001;
        public static final int C = 0x00000002;
        public static final int D = 0x00000003;
        public static final int E = 0x00000004;
        public static final int F = 0x00000005;
        public static final int G = 0x00000006;
        public static final int H = 0x00000007;
        public static final int I = 0x00000008;
        public static final int J = 0x00000009;
        public static final int K = 0x0000000a;
        public static final int L = 0x0000000b;
        public static final int N = 0x00000000;
        public static final int O = 0x00000001;
        public static final int Q = 0x00000000;
        public static final int R = 0x00000001;
        public static final int S = 0x00000002;
        public static final int T = 0x00000003;
        public static final int U = 0x00000004;
        public static final int V = 0x00000005;
        public static final int W = 0x00000006;
        public static final int X = 0x00000007;
        public static final int Y = 0x00000008;
        public static final int Z = 0x00000009;
        public static final int a0 = 0x0000000a;
        public static final int b = 0x00000000;
        public static final int b0 = 0x0000000b;
        public static final int c = 0x00000001;
        public static final int d = 0x00000002;
        public static final int e = 0x00000003;
        public static final int f = 0x00000004;
        public static final int h = 0x00000000;
        public static final int i = 0x00000001;
        public static final int j = 0x00000002;
        public static final int k = 0x00000003;
        public static final int l = 0x00000004;
        public static final int m = 0x00000005;
        public static final int n = 0x00000006;
        public static final int p = 0x00000000;
        public static final int q = 0x00000001;
        public static final int r = 0x00000002;
        public static final int s = 0x00000003;
        public static final int t = 0x00000004;
        public static final int u = 0x00000005;
        public static final int v = 0x00000006;
        public static final int w = 0x00000007;
        public static final int x = 0x00000008;
        public static final int y = 0x00000009;
        public static final int[] attrsPrimary = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f03002e, 0x7f030262 }
;
        public static final int[] attrsSecondary = { 0x7f0301f7, 0x7f0301f8, 0x7f0301f9, 0x7f0301fa, 0x7f0301fb, 0x7f0301fc, 0x7f0301fd }
;
        public static final int[] attrsTertiary = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0301f5, 0x7f0301fe, 0x7f0301ff, 0x7f030200, 0x7f03050c }
;
        public static final int[] attrsQuaternary = { 0x0101019d, 0x0101019e, 0x010101a0, 0x010101a1, 0x010101a2, 0x010101a3, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 }
;
        public static final int[] attrsQuinary = { 0x010101a5, 0x01010514 }
;
        public static final int[] attrsSenary = { 0x010100c4, 0x010100eb, 0x010100f1, 0x7f0301d1, 0x7f0301d2, 0x7f0301d3, 0x7f0301d4, 0x7f0301d5, 0x7f03026c, 0x7f0303b3, 0x7f0303e5, 0x7f03042f }
;
    }
}
