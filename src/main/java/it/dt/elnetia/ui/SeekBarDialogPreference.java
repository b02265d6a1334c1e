/*
 * Integer preference edited in a dialog with a seek bar. The value is kept within a minimum and
 * maximum read from XML attributes, and the label can carry an optional text suffix. The seek bar
 * itself runs from 0 to max minus min, so onBindDialogView shifts the stored value down by the
 * minimum and onDialogClosed shifts the progress back up. setValue is the one path for changes: it
 * clamps, then persists and notifies only on a real change. Minimum, maximum and value pass
 * through instance-state saving in the nested SavedState parcel.
 */
package it.dt.elnetia.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
* A {@link Preference} that displays a seek bar in
* a dialog.
*/
public class SeekBarDialogPreference extends DialogPreference {
   private SeekBar seekBar;         // Seek bar for dialog
   private TextView progressText;   // Text to display next to the seek bar
   private CharSequence suffix;     // Progress text suffix

   private int minValue;
   private int maxValue;

   /**
    * Starts at 0 before the constructor sets the limits; setValue keeps it within [minValue,
    * maxValue] afterwards.
    */
   private int value;

   
   public SeekBarDialogPreference(Context context) {
       this(context, null);
   }

   
   public SeekBarDialogPreference(Context context, AttributeSet attrs) {
       super(context, attrs);

       // Read parameters from attributes
       TypedArray attributes = context.getTheme().obtainStyledAttributes (attrs, StyleableIds.attrIds, 0, 0);

       try {
           // The minimum is set while maxValue is still 0, and the defaults are 0 and 100 when the
           // attributes are absent. For example, with min 10, setValue gives max(min(10, 0), 10) =
           // 10, and setMaxValue(100) then keeps 10.
           setMinValue (attributes.getInteger(1, 0));
           setMaxValue (attributes.getInteger (0, 100));
           setSuffix (attributes.getString (2));
       } finally {
           attributes.recycle();
       }

       // Set dialog layout
       setDialogLayoutResource(R.layout.preference_seek_bar_dialog);

       // Set positive and negative text
       setPositiveButtonText (android.R.string.ok);
       setNegativeButtonText (android.R.string.cancel);

       setDialogIcon (null);
   }
   
   public int getMaxValue() {
       return maxValue;
   }
   
   public int getMinValue() {
       return minValue;
   }
   
   
   @Override
   protected void onBindDialogView(View view) {
       super.onBindDialogView (view);

       // Initialize state
       progressText = (TextView) view.findViewById(R.id.text_progress);

       seekBar = (SeekBar) view.findViewById(R.id.seek_bar);

       // Set listener to update the text view
       seekBar.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener() {
          public void onStartTrackingTouch(SeekBar seek) {}
          public void onStopTrackingTouch(SeekBar seek) {}
          public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
             // Progress p is shown as p + minValue; with min 10, progress 0 reads "10", followed
             // by the suffix if one is set.
             String text = String.valueOf (value + minValue);
             progressText.setText (suffix == null ? text : text.concat(suffix.toString()));
          }
       });

       // The listener is attached before these calls, so setProgress can refresh the label. For
       // example, min 10, max 100 and value 50 give a bar maximum of 90 and a progress of 40.
       seekBar.setMax (maxValue - minValue);
       seekBar.setProgress (value - minValue);
   }

   
   @Override
   protected void onDialogClosed(boolean positiveResult) {

       super.onDialogClosed (positiveResult);

       // Return if change was cancelled
       if (!positiveResult) {
          return;
       }

       // Converts back from the zero-based progress: progress 40 with min 10 gives 50.
       int newValue = seekBar.getProgress() + minValue;
              
       // Notify activity about changes (to update preference summary line)
       if (callChangeListener (newValue)) {
          setValue (newValue);
       }
   }
   
   
   @Override
   protected Object onGetDefaultValue(TypedArray attributes, int index) {
       // Reads the XML default as an int, or 0 when it is absent.
       return attributes.getInt (index, 0);
   }
   
   
   @Override
   protected void onRestoreInstanceState(Parcelable state) {       
       // The exact class comparison means only state written by this class's onSaveInstanceState
       // is unpacked; anything else goes to the superclass unchanged.
       if (state == null || !state.getClass().equals(SavedState.class)) {
           // Didn't save state for us in onSaveInstanceState
           super.onRestoreInstanceState (state);
           return;
       }

       SavedState myState = (SavedState) state;
       // Limits are restored before the value, so setValue clamps against the saved range rather
       // than the current one.
       setMinValue (myState.minValue);
       setMaxValue (myState.maxValue);
       setValue (myState.value);
       super.onRestoreInstanceState (myState.getSuperState());
   }
   
   
   @Override
   protected Parcelable onSaveInstanceState() {
       final Parcelable superState = super.onSaveInstanceState();
       final SavedState myState = new SavedState(superState);
       myState.minValue = getMinValue();
       myState.maxValue = getMaxValue();
       myState.value = getValue();
       return myState;
   }

   
   @Override
   protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
       // When restoring, the persisted int is used, with 0 as the fallback; otherwise the XML
       // default is used. Both go through setValue's clamp.
       setValue (restoreValue ? getPersistedInt (0) : (Integer) defaultValue);
   }

   
   public int getValue() {
       return value;
   }

   
   public void setMaxValue(int maxValue) {
       this.maxValue = maxValue;
       // Lowering the maximum pulls a larger current value down to it; setMinValue likewise pushes
       // a smaller one up.
       setValue (Math.min (value, maxValue));
   }

   
   public void setMinValue(int minValue) {
       this.minValue = minValue;
       setValue (Math.max (value, minValue));
   }

   
   public void setValue(int value) {
       
       // The upper bound is applied first and the lower bound last, so if minValue exceeds
       // maxValue the result is minValue. For example, min 10, max 5 and value 7 give 10.
       value = Math.max (Math.min (value, maxValue), minValue);
              
       // An equal value skips persistInt and notifyChanged, so the stored value and the listeners
       // are touched only on a real change.
       if (value != this.value) {
          this.value = value;
          persistInt (value);
          notifyChanged();
       }
   }

   
   public void setSuffix(CharSequence suffix) {
       this.suffix = suffix;
   }
   
   
   /**
    * SavedState, a subclass of {@link BaseSavedState}, stores the minimum,
    * maximum and current value of this preference.
    * <p>
    * It is important to always call through to super methods.
    */
   private static class SavedState extends BaseSavedState {
       int minValue;
       int maxValue;
       int value;
       
       public SavedState(Parcel source) {
           // The superclass reads its part first, then the three ints in the order writeToParcel
           // writes them (minimum, maximum, value); the two methods must keep the same order.
           super(source);
           
           // Restore the minimum, maximum and current value
           minValue = source.readInt();
           maxValue = source.readInt();
           value = source.readInt();
       }

       public SavedState(Parcelable superState) {
           super(superState);
       }

       @Override
       public void writeToParcel(Parcel dest, int flags) {
           super.writeToParcel(dest, flags);
           
           // Save the minimum, maximum and current value
           dest.writeInt (minValue);
           dest.writeInt (maxValue);
           dest.writeInt (value);
       }

		 /**
		  * The platform uses this to rebuild SavedState from a parcel; Parcelable requires a
		  * public static field with exactly this name.
		  */
		 @SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR =
		        new Parcelable.Creator<SavedState>() {
		    public SavedState createFromParcel(Parcel in) {
		        return new SavedState(in);
		    }
		
		    public SavedState[] newArray(int size) {
		        return new SavedState[size];
		    }
		};
   }
}
