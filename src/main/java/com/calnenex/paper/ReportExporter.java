/*
 * Exports a captured ECG to a PNG, JPEG or PDF file on a landscape A4 page. The public export
 * overloads take either raw sample arrays with a report type, or prepared WaveElement arrays with
 * gains. They fill in default dpi, grid and patient values and pass everything to exportInternal
 * or exportWaveInternal. Those pick the output from the path suffix, build an EcgReportLayout, and
 * hand it to BitmapMaker, either for a bitmap that saveBitmapFile compresses to the path or for a
 * PDF written directly. The result is false on an unknown suffix or a caught I/O failure.
 */
package com.calnenex.paper;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.calnenex.paper.element.WaveElement;
import com.calnenex.paper.layout.EcgReportConstant;
import com.calnenex.paper.layout.EcgReportLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class ReportExporter {
    public static final String EXT_PNG = ".png";
    public static final String EXT_JPG = ".jpg";
    public static final String EXT_PDF = "pdf";
    public static final String EXT_PDF_UPPER = "PDF";
    public static final String YEAR_TEXT = "2014";
    /**
     * Public mutable statics: DEFAULT_DPI is the bitmap resolution for overloads without a dpi
     * argument, and JPEG_QUALITY is the 0 to 100 quality used for JPEG output.
     */
    public static int DEFAULT_DPI = 150;
    public static boolean enabled = false;
    public static int JPEG_QUALITY = 60;


    /**
     *  导出心电图捕捉到的波形到文件，文件格式为png/pdf/jpg格式
     * @param path 导出的文件路径
     * @param data 波形数据数组
     * @param config 导联、增益、走纸速度等心电图参数
     * @param elements 自定义的附加区域元素
     *
     */
    public static boolean export(String path, EcgReportConstant.ECG_REPORT_TYPE type, short[][] data, WaveConfig config, float gain, float speed, LinkedList<Element> elements) {
        return exportInternal(path, type, data, config, null, gain, speed, elements, DEFAULT_DPI, false);
    }

    /**
     *  导出心电图捕捉到的波形到文件，文件格式为png/pdf/jpg格式
     * @param path 导出的文件路径
     * @param data 波形数据数组
     * @param config 导联、增益、走纸速度等心电图参数
     * @param elements 自定义的附加区域元素
     * @param dpi 图片输出的分辨率
     *
     */
    public static boolean export(String path, EcgReportConstant.ECG_REPORT_TYPE type, short[][] data, WaveConfig config, float gain, float speed, LinkedList<Element> elements, int dpi, boolean suppressGrid) {
        return exportInternal(path, type, data, config, null, gain, speed, elements, dpi, suppressGrid);
    }

    /**
     * @param data 波形数据数组
     * @param config 导联、增益、走纸速度等心电图参数
     *
     */
    public static boolean export(boolean fileVer, String path, EcgReportConstant.ECG_REPORT_TYPE type, short[][] data, WaveConfig config, PatientInfo user, float gain, float speed) {
        // The only raw-data overload that passes a PatientInfo; it appends no header elements and
        // uses DEFAULT_DPI with suppressGrid false.
        return exportInternal(path, type, data, config, user, gain, speed, null, DEFAULT_DPI, false);
    }


    private static boolean exportInternal(String path, EcgReportConstant.ECG_REPORT_TYPE type, short[][] data, WaveConfig config, PatientInfo user, float gain, float speed, LinkedList<Element> elements, int dpi, boolean suppressGrid) {
        Bitmap.CompressFormat format = null;
        boolean pdf = false;

        // Suffix tests are case-sensitive and run in order: ".png" or "PNG", ".jpg" or "JPEG",
        // then "pdf" or "PDF" with no dot. Example: "a.PNG" gives PNG and "a.pdf" gives PDF, while
        // "a.jpeg" and "a.JPG" match nothing and return false before any rendering.
        if (path.endsWith(EXT_PNG)) {
            format = Bitmap.CompressFormat.PNG;
        }else if(path.endsWith(Bitmap.CompressFormat.PNG.name())) {
            format = Bitmap.CompressFormat.PNG;
        }else if(path.endsWith(EXT_JPG)) {
            format = Bitmap.CompressFormat.JPEG;
        }else if(path.endsWith(Bitmap.CompressFormat.JPEG.name())) {
            format = Bitmap.CompressFormat.JPEG;
        }else if(path.endsWith(EXT_PDF)) {
            pdf = true;
        }else if(path.endsWith(EXT_PDF_UPPER)) {
            pdf = true;
        }else{
            return false;
        }

        if (pdf) {
            try {
                // PDF output always renders at 72 ppi, whatever dpi was passed. A caught exception
                // is printed and reaches the final return false.
                buildEcgPdf(type, data, config, user, elements, gain, speed, 72, suppressGrid, path);

                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            // format is non-null here, because an unmatched suffix has already returned.
            Bitmap ecgBitmap = buildEcgBitmap(type, data, config, user, elements, gain, speed, dpi, suppressGrid);
            return saveBitmapFile(format, ecgBitmap, path);
        }

        return false;
    }

    /**
     * Steps run in this order: configure the layout with the paper, append any extra header
     * elements, load the sample arrays for the report type, then buildLayout before rendering. The
     * A4 preset is shared, so its orientation and ppi are overwritten on each export.
     */
    private static Bitmap buildEcgBitmap(EcgReportConstant.ECG_REPORT_TYPE type, short[][] data, WaveConfig config, PatientInfo user, LinkedList<Element> elements, float gain, float speed, int dpi, boolean suppressGrid) {
        EcgReportLayout layout = new EcgReportLayout();
        Paper paper = Paper.PAPER_TYPE.A4.getType();
        paper.setOrientation(Paper.ORIENTATION_LANDSCAPE);//default is portriat, need to specify.
        paper.setPpi(dpi);
        layout.configure(paper, user, config, speed, gain);
        //optional 扩展报告的Header, 用户可按需求自行实现
        if (elements != null) {
            for (Element el : elements) {
                layout.appendHeader(el);
            }
        }

        //必需 ：心电数据链表，图表生成主体
        layout.initEcgData(type, data);
        layout.buildLayout();

        return BitmapMaker.toBitmap(layout, suppressGrid);
    }

    /**
     * Same layout steps as buildEcgBitmap, with the paper at the 72 ppi passed in, then written
     * straight to the file by BitmapMaker.toPdf.
     */
    private static void buildEcgPdf(EcgReportConstant.ECG_REPORT_TYPE type, short[][] data, WaveConfig config, PatientInfo user, LinkedList<Element> elements, float gain, float speed, int dpi, boolean suppressGrid, String path) throws FileNotFoundException, IOException {
        EcgReportLayout layout = new EcgReportLayout();
        Paper paper = Paper.PAPER_TYPE.A4.getType();
        paper.setOrientation(Paper.ORIENTATION_LANDSCAPE);//default is portriat, need to specify.
        paper.setPpi(dpi);
        layout.configure(paper, user, config, speed, gain);
        //optional 扩展报告的Header, 用户可按需求自行实现
        if (elements != null) {
            for (Element el : elements) {
                layout.appendHeader(el);
            }
        }

        //必需 ：心电数据链表，图表生成主体
        layout.initEcgData(type, data);
        layout.buildLayout();

        BitmapMaker.toPdf(layout, suppressGrid, path);
    }

    /**
     * A null format falls back to PNG and appends ".png" to the path. The createNewFile result is
     * ignored, so an existing file is reused and then truncated by FileOutputStream. false is
     * returned only when creating or opening the file throws.
     */
    private static boolean saveBitmapFile(Bitmap.CompressFormat format, Bitmap bitmap, String path) {
        if (format == null) {
            format = Bitmap.CompressFormat.PNG;
            path += EXT_PNG;
        }
        boolean png = (format == Bitmap.CompressFormat.PNG);

        File file = new File(path);
        try {
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (png) {
                // PNG is lossless, so the 100 is not a size trade-off; JPEG uses the JPEG_QUALITY
                // static.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }else{
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }finally{
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }



    /**
     *  导出心电图捕捉到的波形到文件，文件格式为png/pdf/jpg格式
     * @param path 导出的文件路径
     * @param data 波形数据数组
     * @param gains 增益数组
     * @param config 导联、增益、走纸速度等心电图参数
     * @param elements 自定义的附加区域元素
     *
     */
    public static boolean export(String path, WaveElement[] data, float[] gains, WaveConfig config, float gain, float speed, LinkedList<Element> elements) {
        // Uses no PatientInfo, DEFAULT_DPI and suppressGrid false; the element and gain arrays go
        // unchanged to exportWaveInternal.
        return exportWaveInternal(path, data, gains, config, null, elements, gain, speed, DEFAULT_DPI, false);
    }

    /**
     *  导出心电图捕捉到的波形到文件，文件格式为png/pdf/jpg格式
     * @param path 导出的文件路径
     * @param data 波形数据数组
     * @param gains 增益数组
     * @param config 导联、增益、走纸速度等心电图参数
     * @param elements 自定义的附加区域元素
     * @param dpi 图片输出的分辨率
     *
     */
    public static boolean export(String path, WaveElement[] data, float[] gains, WaveConfig config, float gain, float speed, LinkedList<Element> elements, int dpi, boolean suppressGrid) {
        return exportWaveInternal(path, data, gains, config, null, elements, gain, speed, dpi, suppressGrid);
    }

    /**
     * @param path 导出的文件路径
     * @param data 波形数据数组
     * @param gains 增益数组
     * @param config 导联、增益、走纸速度等心电图参数
     *
     */
    public static boolean export(boolean fileVer, String path, WaveElement[] data, float[] gains, WaveConfig config, PatientInfo user, float gain, float speed) {
        // The only wave-element overload that passes a PatientInfo; it appends no header elements.
        return exportWaveInternal(path, data, gains, config, user, null, gain, speed, DEFAULT_DPI, false);
    }

    /**
     * Same suffix selection and error handling as exportInternal; only the layout build differs.
     */
    private static boolean exportWaveInternal(String path, WaveElement[] data, float[] gains, WaveConfig config, PatientInfo user, LinkedList<Element> elements, float gain, float speed, int dpi, boolean suppressGrid) {
        Bitmap.CompressFormat format = null;
        boolean pdf = false;

        if (path.endsWith(EXT_PNG)) {
            format = Bitmap.CompressFormat.PNG;
        }else if(path.endsWith(Bitmap.CompressFormat.PNG.name())) {
            format = Bitmap.CompressFormat.PNG;
        }else if(path.endsWith(EXT_JPG)) {
            format = Bitmap.CompressFormat.JPEG;
        }else if(path.endsWith(Bitmap.CompressFormat.JPEG.name())) {
            format = Bitmap.CompressFormat.JPEG;
        }else if(path.endsWith(EXT_PDF)) {
            pdf = true;
        }else if(path.endsWith(EXT_PDF_UPPER)) {
            pdf = true;
        }else{
            return false;
        }

        if (pdf) {
            try {
                buildWavePdf(data, gains, config, user, elements, gain, speed, 72, suppressGrid, path);

                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            Bitmap ecgBitmap = buildWaveBitmap(data, gains, config, user, elements, gain, speed, dpi, suppressGrid);
            return saveBitmapFile(format, ecgBitmap, path);
        }

        return false;
    }


    private static Bitmap buildWaveBitmap(WaveElement[] data, float[] gains, WaveConfig config, PatientInfo user, LinkedList<Element> elements, float gain, float speed, int dpi, boolean suppressGrid) {
        EcgReportLayout layout = new EcgReportLayout();
        Paper paper = Paper.PAPER_TYPE.A4.getType();
        paper.setOrientation(Paper.ORIENTATION_LANDSCAPE);//default is portriat, need to specify.
        paper.setPpi(dpi);
        layout.configure(paper, user, config, speed, gain);
        // Here the waveforms are laid out before the header elements are appended, the reverse of
        // buildEcgBitmap, and buildLayout still runs last.
        layout.layoutWaveforms(data, gains);
        //optional 扩展报告的Header, 用户可按需求自行实现
        if (elements != null) {
            for (Element el : elements) {
                layout.appendHeader(el);
            }
        }

        layout.buildLayout();

        return BitmapMaker.toBitmap(layout, suppressGrid);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void buildWavePdf(WaveElement[] data, float[] gains, WaveConfig config, PatientInfo user, LinkedList<Element> elements, float gain, float speed, int dpi, boolean suppressGrid, String path) throws FileNotFoundException, IOException {
        EcgReportLayout layout = new EcgReportLayout();
        Paper paper = Paper.PAPER_TYPE.A4.getType();
        paper.setOrientation(Paper.ORIENTATION_LANDSCAPE);//default is portriat, need to specify.
        paper.setPpi(dpi);
        layout.configure(paper, user, config, speed, gain);
        // Same sequence as buildWaveBitmap, but the paper is at the 72 ppi given and the output
        // goes to BitmapMaker.toPdf.
        layout.layoutWaveforms(data, gains);
        //optional 扩展报告的Header, 用户可按需求自行实现
        if (elements != null) {
            for (Element el : elements) {
                layout.appendHeader(el);
            }
        }

        layout.buildLayout();
        BitmapMaker.toPdf(layout, suppressGrid, path);
    }

}
