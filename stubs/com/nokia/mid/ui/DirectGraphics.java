/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
 * DirectGraphics adds ARGB colours and flipped drawing to a MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectGraphics {

    protected Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void setARGBColor(int argb) {
        graphics.setColor(argb);
        // MIDP的颜色不带透明度, 模拟器的图形上下文可以带上
        if (graphics instanceof J2SEDisplayGraphics) {
            ((J2SEDisplayGraphics) graphics).getGraphics().setColor(new java.awt.Color(argb, true));
        }
    }

    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // Other flips and rotations are ignored here, unlike Nokia's class.
        if ((manipulation & 8192) != 0) {    // 水平翻转
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                    Sprite.TRANS_MIRROR, x, y, anchor);
        } else {
            graphics.drawImage(image, x, y, anchor);
        }
    }
}
