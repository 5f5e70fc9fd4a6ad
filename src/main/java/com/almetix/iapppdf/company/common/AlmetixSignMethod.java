/*
 * Turns pen strokes into PDF content-stream operators and provides helpers for stroke width and
 * for saving text. getPointRadius maps a gauge to a radius through a squared curve and lerp.
 * getVertorInfoByPoints walks consecutive points: at a stroke start it opens a graphics state with
 * an RGB stroke colour, it draws each segment as one or six line pieces whose width steps from the
 * start diameter to the end diameter, and it closes the state at the stroke end. Coordinates are
 * transformed according to page rotation. saveStringToFile writes text to a file, replacing any
 * existing file.
 */
package com.almetix.iapppdf.company.common;

import android.graphics.Color;

import com.almetix.kinggridsign.Point;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AlmetixSignMethod {
    /**
     * Squaring the gauge keeps low values near the minimum. With widthMax 10, minR is 0.3328 and
     * maxR is 5; a gauge of 0.5 becomes 0.25, giving 0.3328 + 0.25 × 4.6672 ≈ 1.50.
     */
    public static float getPointRadius(float pointGauge, float widthMax) {
        float minR = (widthMax < 13 ? 0.6656f : 2.6625f) * 0.5f;
        float maxR = widthMax * 0.5f;
        pointGauge = (float) Math.pow(pointGauge, 2);
        return lerp(minR, maxR, pointGauge);
    }

    /**
     * Returns a at f = 0 and b at f = 1; f outside 0 to 1 extrapolates.
     */
    public static float lerp(float a, float b, float f) {
        return (b - a) * f + a;
    }

    /**
     * Deletes any existing file, creates missing parent directories and writes the text in the
     * platform default charset. IO errors are only printed, so the caller gets no sign of a failed
     * write.
     */
    public static void saveStringToFile(String text, String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {//如果已经存在,删除旧文件
                file.delete();
            }
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            //将内容写入新的文件
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(text.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Emits q to save the graphics state, "r g b RG" for the stroke colour, "1 j 1 J" for round
     * joins and caps, then w, m and l per piece, and Q to restore. Only rotation 0 applies factorW
     * and factorH; for a rotation other than 0, 90, 180 or 270, no pieces are written.
     */
    public static String getVertorInfoByPoints(List<Point> points, float pageWidth, float pageHeight, int pageRotate, float factorW, float factorH, float offsetX, float offsetY) {
        StringBuffer vertorInfo = new StringBuffer("");
        if (points.size() > 0) {
            // Each pass uses points i and i+1, so the loop stops one before the end; a single
            // point emits nothing.
            for (int i = 0; i < points.size() - 1; i++) {

                final Point start = points.get(i);
                final Point end = points.get(i + 1);

                // 状态0或5表示一条线的起点
                if (start.getState() == 0 || start.getState() == 5) {
                    // Channels are scaled from 0–255 to the 0–1 range that RG expects; for
                    // example, 255 gives 1.0 and 128 gives about 0.502.
                    int color = start.getColor();
                    float r = Color.red(color) / 255f;
                    float g = Color.green(color) / 255f;
                    float b = Color.blue(color) / 255f;
                    //设置画笔,图形路径
                    vertorInfo.append("q \n" + r + " " + g + " " + b + " RG \n1 j 1 J \n");
                }

                int steps = 1;//半径变化较大时分段绘制
                if (Math.abs(end.getRadius() - start.getRadius()) > 0.1) {
                    steps = 6;
                }

                float lineStepX = (end.getX() - start.getX()) / steps;
                float lineStepY = (end.getY() - start.getY()) / steps;
                float lineW = start.getRadius() * 2;
                // Per-piece width step. For radii 1.0 to 1.6, lineW is 2.0 and w is (3.2 − 2.0)/6
                // = 0.2, so the six pieces are drawn at widths 2.0, 2.2, 2.4, 2.6, 2.8 and 3.0.
                float w = (end.getRadius() * 2 - lineW) / (float) steps;
                //再分成steps份画线，效果是连续的线
                int j = 0;
                for (j = 0; j < steps; j++) {
                    float x1 = start.getX() + j * lineStepX;
                    float y1 = start.getY() + j * lineStepY;
                    float x2 = start.getX() + (j + 1) * lineStepX;
                    float y2 = start.getY() + (j + 1) * lineStepY;
                    float dixLine = lineW + j * w;
                    switch (pageRotate) {
                        case 0:
                            // y is flipped against pageHeight because PDF y grows upward: with
                            // pageHeight 800 and factorH 1, y = 100 is written as 700.
                            vertorInfo.append(dixLine + " w \n" + (x1 * factorW) + " " + (pageHeight - y1 * factorH) + " m \n"
                                    + (x2 * factorW) + " " + (pageHeight - y2 * factorH) + " l \nS f \n");
                            break;
                        case 90:
                            vertorInfo.append(dixLine + " w \n" + (y1) + " " + (x1) + " m \n"
                                    + (y2) + " " + (x2) + " l \nS f \n");
                            break;
                        case 180:
                            vertorInfo.append(dixLine + " w \n" + (pageWidth - x1) + " " + (y1) + " m \n"
                                    + (pageWidth - x2) + " " + (y2) + " l \nS f \n");
                            break;
                        case 270:
                            vertorInfo.append(dixLine + " w \n" + (pageHeight - y1) + " " + (pageWidth - x1) + " m \n"
                                    + (pageHeight - y2) + " " + (pageWidth - x2) + " l \nS f \n");
                            break;
                    }

                }

                // 状态-1表示一条线的终点
                if (end.getState() == -1) {
                    vertorInfo.append("Q \n");
                    // Skips the stroke's end point, so the next pass starts at the next stroke's
                    // first point instead of joining the two strokes.
                    i++;
                }


            }
        }
        return vertorInfo.toString();
    }

}
