/*
 * Models a sheet by its millimetre size and orientation, and derives from a pixels-per-inch value
 * its per-millimetre scale, pixel size, diagonal in inches and an effective dpi. Each PAPER_TYPE
 * preset holds a single Paper built at 300 ppi, so changing the orientation or ppi of a preset
 * changes it for every later user. Set orientation before setPpi, since computeScale sizes the
 * pixels from the oriented dimensions.
 */
package com.calnenex.paper;

public class Paper extends UnitConverter{
    public static final float MM_PER_INCH = 25.4f;//一英寸 = 25.4毫米
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    /**
     * Counts Papers built through the sized constructor and gives each one an id; the no-argument
     * constructor changes neither and computes no scale.
     */
    private static int instanceCount;
    public enum PAPER_TYPE {
        A1(594, 840), A2(420, 594), A3(297, 420), A4(210, 297), A5(148, 210), A6(105, 148),

        B1(706, 1000), B2(500, 706), B3(353, 500), B4(250, 353), B5(176, 250),

        K1(787, 1092), K2(546, 787), K4(393, 546), K8(273, 393),

        NO(0, 0);

        final Paper type;

        PAPER_TYPE(int widthMM, int heightMM) {
            type = new Paper(widthMM, heightMM);
        }

        public Paper getType(){
            return type;
        }

    }

    private int widthMM, heightMM;
    private int orientation;
    private float pixelWidth;
    private float pixelHeight;
    private float diagonalScale; // 英寸，
    private int instanceId = 0;

    public Paper() {
        widthMM = 0;
        heightMM = 0;
    }

    public Paper(int width, int height) {
        setSize(width, height);
        setPpi(300);
        instanceCount++;
        instanceId = instanceCount;
    }

    @Override
    public String toString() {
        return "{Paper:[widthMM:" + widthMM + ",heightMM:" + heightMM + ",orientation:"
                + orientation + ",mPPI:" + dpi + ",]}";
    }

    public int getOrientedWidth() {
        return (orientation == ORIENTATION_LANDSCAPE ? this.heightMM:this.widthMM);
    }

    public int getOrientedHeight() {
        return (orientation == ORIENTATION_LANDSCAPE ? this.widthMM:this.heightMM);
    }

    public void setSize(int widthMM, int heightMM) {
        this.widthMM = widthMM;
        this.heightMM = heightMM;
    }

    public void setOrientation(int orien) {
        this.orientation = orien;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void computeScale(int xPPI, int yPPI) {
        // 0.0393700787 is 1/25.4, which turns pixels per inch into pixels per millimetre. Example:
        // A4 landscape at 150 ppi gives 5.906 px/mm, pixelWidth 1753.9, pixelHeight 1240.2, a
        // diagonal of 14.3 inches, and dpi round(2148.1/14.3) = 150.
        scaleY = yPPI * 0.0393700787f;
        scaleX = xPPI * 0.0393700787f;
        pixelWidth = scaleX * getOrientedWidth();
        pixelHeight = scaleY * getOrientedHeight();
        diagonalScale = computeDiagonalRatio(pixelWidth, pixelHeight, xPPI, yPPI);
        float pixelDiagonal = (float)Math.sqrt(pixelWidth * pixelWidth + pixelHeight * pixelHeight);
        dpi = Math.round(pixelDiagonal/diagonalScale);

    }

    public void setPpi(int ppi) {
        computeScale(ppi, ppi);
    }

    /**
     * Compares raw millimetre sizes, so orientation is ignored.
     */
    public boolean isSameSizeAs(Paper another) {
        return ((another.heightMM == this.heightMM) && (another.widthMM == this.widthMM));
    }

    public float getDiagonalScale() {
        return diagonalScale;
    }

    public float getPixelWidth() {
        return pixelWidth;
    }

    public float getPixelHeight() {
        return pixelHeight;
    }

    private float computeDiagonalRatio(float pixelWidth, float pixelHeight, float xPPI, float yPPI) {
        float widthRatio, heightRatio;
        widthRatio = pixelWidth / xPPI;
        heightRatio = pixelHeight / yPPI;
        return roundToTenth(Math.sqrt(widthRatio * widthRatio + heightRatio * heightRatio));
    }

    /**
     * Example: 14.32 scales to 143.2, rounds to 143, then divides back to 14.3.
     */
    private float roundToTenth(double value) {
        //四舍五入,只保留小数点以后一位
        return (float)Math.round(value*10)/10;
    }

    public static float ratio(int amount, float mm) {
        return amount/mm;
    }

    /**
     * Gives dots per inch: 1754 dots over 297 mm is 1754 / 11.69, about 150.
     */
    public static float toInches(int dots, float mm) {
        return ratio(dots, mm/MM_PER_INCH);
    }
}
