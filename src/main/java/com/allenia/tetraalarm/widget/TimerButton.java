/*
 * CheckBox subclass built from layout XML whose one change is to turn off its own state saving.
 */
package com.allenia.tetraalarm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The check box of one 15-minute slot. 24 rows share its ids, so it saves no state of its own: the
 * editor restores the slots from its alarm.
 */
public class TimerButton extends CheckBox {
    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, before any state can be saved.
        setSaveEnabled(false);
    }
}
