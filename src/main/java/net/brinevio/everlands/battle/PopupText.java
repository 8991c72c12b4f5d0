/*
 * Draws a damage number as a Rule effect. setup fills the label from the shared textBuffer, which
 * must be set before then. onStart zeroes the timer, onUpdate counts frames, isBlocking keeps it
 * alive for 30, and onStop draws it.
 */
package net.brinevio.everlands.battle;

import mojo.Font;
import mojo.Label;
import mojo.TextBuffer;
import mojo.TextUtil;

/**
 * Damage number that rises 2 px a frame and fades out over 30 frames.
 */
final class PopupText extends Rule {
    static TextBuffer textBuffer;
    private Label label;
    private int x;
    private int y;
    private int timer;

    void setup(int damage, int x, int y) {
        // The label is made once and kept, so a reused effect only sets new text.
        if (label == null) {
            label = Font.get(3).createLabel();
        }
        textBuffer.clear();
        textBuffer.append('-');
        TextUtil.appendInt(textBuffer, damage);
        label.setText(textBuffer, 0);
        this.x = x;
        this.y = y;
    }

    @Override
    public void onStart() {
        timer = 0;
    }

    @Override
    public void onUpdate() {
        timer++;
    }

    @Override
    public boolean isBlocking() {
        return timer < 30;
    }

    @Override
    public void onStop() {
        // Alpha falls from 255 to 0. At timer 15 it is 255 - 3825 / 30 = 128, and the text stands
        // 70 px above y.
        label.setColor(GameUtil.ramp(255, 0, timer, 30) << 24 | 0xff2020);
        label.draw(x, y - 40 - timer * 2, 48);
    }
}
