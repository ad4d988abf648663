package app.collector;

public class ConstantTable {

    // Decodes a stored constant by removing its fixed offset
    static int computeConstant(int input) {
        return input - 39864;
    }

    public static int constantAlpha = computeConstant(-1004063702);

    public static int constantBravo = computeConstant(-1493269283);

    public static int constantCharlie = computeConstant(-287172358);

    public static int constantDelta = computeConstant(-2130779681);

    public static int constantEcho = computeConstant(1894486824);

    public static int constantFoxtrot = computeConstant(-1292080224);

    public static int constantGolf = computeConstant(-1229666792);

    public static int constantHotel = computeConstant(374618572);

    public static int constantIndia = computeConstant(-864239539);

    public static int constantJuliet = computeConstant(793648633);

    public static int constantKilo = computeConstant(390303633);

    public static int constantLima = computeConstant(-719386606);

    public static int constantMike = computeConstant(1892552042);

    public static int constantNovember = computeConstant(-1630415619);

    public static int constantOscar = computeConstant(338755998);

    public static int constantPapa = computeConstant(-460260049);

    public static int constantQuebec = computeConstant(-1176147702);

    public static int constantRomeo = computeConstant(1529779069);

    public static int constantSierra = computeConstant(742784187);

    public static int constantTango = computeConstant(350575078);

    public static int constantUniform = computeConstant(-912135437);

    public static int constantVictor = computeConstant(2083006103);

    public static int constantWhiskey = computeConstant(-1298397533);

    public static int constantXray = computeConstant(2128572736);

    public static int constantYankee = computeConstant(30155677);

    public static int constantZulu = computeConstant(-1818843223);

}
