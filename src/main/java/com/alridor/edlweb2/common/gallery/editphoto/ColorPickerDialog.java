/*
 * Lets the user pick an RGB color, starting from a color the caller passes in, either by tapping
 * one of sixteen preset swatches or by dragging one seek bar per channel. The current choice lives
 * in the colorR, colorG and colorB fields, which the grid listener and the three seek bar
 * listeners all read and write. Each change redraws the channel text fields and four preview
 * panels. "Valider" packs the channels back into a color and sends it to the target fragment
 * through onActivityResult with REQUESTCODE; "Annuler" just closes the dialog.
 */
package com.alridor.edlweb2.common.gallery.editphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.view.GridItemColor;

public class ColorPickerDialog extends DialogFragment{

    //Keys
    public static final String TAG = "ColorPickerDialog";
    /**
     * Sent back with the result so the target fragment can tell this dialog's answer from other
     * results.
     */
    public static final int REQUESTCODE = 102;
    public static final String ARG_COLOR = "color";

    private int color; //Initial color
    private int colorR, colorG, colorB; //Updated color





    /**
     * The color travels in the arguments bundle so it survives the fragment being recreated;
     * onCreate reads it back.
     */
    public static ColorPickerDialog newInstance(int color){
        ColorPickerDialog fragment = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, color);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments color stays 0, so the dialog opens on black with every channel at 0.
        if(getArguments()!=null){
            this.color = getArguments().getInt(ARG_COLOR);
        }
    }

    /**
     * Rebuilds the whole picker each time the dialog is created: splits the starting color into
     * channels, binds the swatch grid, sets up the seek bars and their listeners, paints the
     * previews and returns an AlertDialog whose positive button reports the result.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        //Inflate layout
        View v = View.inflate(requireContext(),R.layout.dialog_color_picker,null);

        //Set color values
        this.colorR = this.color>>16 & 0xFF;
        // Each channel is one byte of the packed ARGB int, shifted down to the low byte and masked
        // with 0xFF; for 0xFF3366CC this gives R 0x33 = 51, G 0x66 = 102, B 0xCC = 204, and the
        // alpha byte is dropped.
        this.colorG = this.color>>8 & 0xFF;
        this.colorB = this.color & 0xFF;

        //Initialize UI
        GridView gridView = v.findViewById(R.id.gridView);

        GridColor gridColor = new GridColor();
        gridView.setAdapter(gridColor);

        EditText etR = v.findViewById(R.id.etR);
        EditText etG = v.findViewById(R.id.etG);
        EditText etB = v.findViewById(R.id.etB);
        etR.setText(String.valueOf(this.colorR));
        etG.setText(String.valueOf(this.colorG));
        etB.setText(String.valueOf(this.colorB));

        SeekBar seekR = v.findViewById(R.id.seekR);
        SeekBar seekG = v.findViewById(R.id.seekG);
        SeekBar seekB = v.findViewById(R.id.seekB);

        RelativeLayout rlR = v.findViewById(R.id.rlR);
        RelativeLayout rlG = v.findViewById(R.id.rlG);
        RelativeLayout rlB = v.findViewById(R.id.rlB);
        RelativeLayout rlColor = v.findViewById(R.id.rlColor);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            int color = gridColor.colors[position];

            // All three fields are set before any bar moves, because setProgress fires that bar's
            // listener, which repaints the previews from all three fields; setting them one at a
            // time would briefly show old and new channels mixed.
            this.colorR = color>>16 & 0xFF;
            this.colorG = color>>8 & 0xFF;
            this.colorB = color & 0xFF;

            etR.setText(String.valueOf(this.colorR));
            etG.setText(String.valueOf(this.colorG));
            etB.setText(String.valueOf(this.colorB));

            seekR.setProgress(this.colorR);
            seekG.setProgress(this.colorG);
            seekB.setProgress(this.colorB);

            // These repaints cover bars that already sat at the new value, since setProgress with
            // an unchanged value does not call the listener.
            rlR.setBackgroundColor(Color.rgb(this.colorR,0,0));
            rlG.setBackgroundColor(Color.rgb(this.colorR,this.colorG,0));
            rlB.setBackgroundColor(Color.rgb(this.colorR,this.colorG,this.colorB));
            rlColor.setBackgroundColor(Color.rgb(this.colorR,this.colorG,this.colorB));

        });



        //InitListeners
        seekR.setMax(255);
        // setMax(255) comes first so the default maximum of 100 does not clamp the progress; the
        // listener is attached afterwards, so this initial value fires no callback.
        seekR.setProgress(this.colorR);
        seekR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress runs 0 to 255 and is used directly as the channel value.
                colorR = progress;
                etR.setText(String.valueOf(colorR));

                // The panels show cumulative mixes: rlR red alone, rlG red plus green, rlB and
                // rlColor the full color.
                rlR.setBackgroundColor(Color.rgb(colorR,0,0));
                rlG.setBackgroundColor(Color.rgb(colorR,colorG,0));
                rlB.setBackgroundColor(Color.rgb(colorR,colorG,colorB));
                rlColor.setBackgroundColor(Color.rgb(colorR,colorG,colorB));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekG.setMax(255);
        seekG.setProgress(this.colorG);
        seekG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                colorG = progress;
                etG.setText(String.valueOf(colorG));

                rlR.setBackgroundColor(Color.rgb(colorR,0,0));
                rlG.setBackgroundColor(Color.rgb(colorR,colorG,0));
                rlB.setBackgroundColor(Color.rgb(colorR,colorG,colorB));
                rlColor.setBackgroundColor(Color.rgb(colorR,colorG,colorB));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekB.setMax(255);
        seekB.setProgress(this.colorB);
        seekB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                colorB = progress;
                etB.setText(String.valueOf(colorB));

                rlR.setBackgroundColor(Color.rgb(colorR,0,0));
                rlG.setBackgroundColor(Color.rgb(colorR,colorG,0));
                rlB.setBackgroundColor(Color.rgb(colorR,colorG,colorB));
                rlColor.setBackgroundColor(Color.rgb(colorR,colorG,colorB));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        //Initialize color
        rlR.setBackgroundColor(Color.rgb(this.colorR,0,0));
        // Paints the previews once for the starting color, since no listener has fired yet.
        rlG.setBackgroundColor(Color.rgb(this.colorR,this.colorG,0));
        rlB.setBackgroundColor(Color.rgb(this.colorR,this.colorG,this.colorB));
        rlColor.setBackgroundColor(Color.rgb(this.colorR,this.colorG,this.colorB));

        //Construct Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDialogMinWidthStyle);
        // The result is always opaque because Color.rgb sets alpha to 255.
        builder.setTitle("Color Picker")
                .setView(v)
                .setPositiveButton("Valider", (dialogInterface, i) -> {
                    Intent data = new Intent();
                    data.putExtra(ARG_COLOR,Color.rgb(this.colorR,this.colorG,this.colorB));
                    // The color reaches whichever fragment the caller registered with
                    // setTargetFragment, delivered straight to its onActivityResult with RESULT_OK
                    // and the color in the ARG_COLOR extra.
                    getTargetFragment().onActivityResult(REQUESTCODE, Activity.RESULT_OK, data);
                })
                .setNegativeButton("Annuler",null);

        return builder.create();

    }











    /**
     * Inner, non-static adapter, so getView can use the dialog's getActivity to inflate cells; the
     * grid listener reads colors from this array by position.
     */
    class GridColor extends BaseAdapter{

        final int[] colors = {
                0xFFFFFFFF,     //White
                0xFFC0C0C0,     //Light Gray
                0xFF808080,     //Dark Gray
                0xFF000000,     //Black
                0xFFFF0000,     //Red
                0xFF800000,     //Dark Red
                0xFFFFFF00,     //Yellow
                0xFF808000,     //Dark Yellow
                0xFF00FF00,     //Green
                0xFF008000,     //Dark Green
                0xFF00FFFF,     //Cyan
                0xFF008080,     //Dark Cyan
                0xFF0000FF,     //Blue
                0xFF000080,     //Dark Blue
                0xFFFF00FF,     //Magenta
                0xFF800080      //Dark Magenta
        };

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int position) {
            // The int color comes back boxed as an Integer.
            return colors[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view;
            // A recycled cell is reused as is, and only its swatch color is changed.
            if(convertView==null){
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.grid_item_color, parent, false);
            }else{
                view = convertView;
            }

            GridItemColor item = view.findViewById(R.id.colorItem);
            item.setBackgroundColor(colors[position]);

            return view;
        }
    }
}
