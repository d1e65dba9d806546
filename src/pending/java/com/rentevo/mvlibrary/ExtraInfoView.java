/*
 * A settings panel that inflates its own layout, fills four spinners and hooks two check boxes so
 * that each user choice is copied into public static fields that other code can read. Every
 * constructor runs initViews, which looks the widgets up and then calls populateSpinners to attach
 * adapters and listeners. Because the fields are static, all instances share and overwrite the
 * same values, and the last listener to fire wins.
 */
package com.rentevo.mvlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import res.LayoutRes;
import res.StyleRes;

/**
 * Settings panel whose spinners and check boxes write into the public static fields below, so
 * every instance shares one set of values.
 */
public class ExtraInfoView extends FrameLayout {

    /**
     * Defaults apply until a listener overwrites them; onNothingSelected on the first spinner
     * restores this 960x540 pair.
     */
    public static int  width = 960;
    public static int  height = 540;
    /**
     * Starts at 1, the value at position 0 of the max-face list, which is also the fallback in
     * onNothingSelected.
     */
    public static int maxface = 1;
    /**
     * 0.5f matches position 4 of the proportion list built below (5 / 10f), not its first entry.
     */
    public static float  minfaceSmall = 0.5f;
    /**
     * 0x1b is 27, the first value of the pixel list, so the default, position 0 and the
     * onNothingSelected fallback all agree.
     */
    public static int minfacelarger = 0x1b;
    /**
     * Written only by the async check box listener.
     */
    public static boolean asycn = false;
    public static boolean beauty = true;

    /**
     * Holds the resolution spinner position, from 0 to 15 for the sixteen labels.
     */
    public static int currentFilter = 0;


    private TextView cpuNameView, cpuHzView, cpuCoreView, memoryView, mobileNameView, mobileManufacturerView;
    private Spinner resolutionSpinner,  maxFaceSpinner, frameSpinner,frameSpinner2;
    private CheckBox asyncCheckBox, beautyCheckBox;


    /**
     * Paired by index with heightValues, e.g. index 2 gives 960x540, the same pair as the defaults
     * above.
     */
    private int[] widthValues = {480, 848, 960, 1280, 1920};
    private int[] heightValues = {320, 480, 540, 720, 1080};

    /**
     * All three constructors call initViews, so the panel is built the same way from code or from
     * XML.
     */
    public ExtraInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public ExtraInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ExtraInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Fills each spinner and attaches the listeners that copy the choice into the static fields.
     * Must run after initViews has looked up the widgets.
     */
    private void populateSpinners(Context context) {
        // Sixteen labels; only the selected index is used, so adding or reordering entries changes
        // what currentFilter values mean.
        final List<String> resolutions = new ArrayList<String>();
        resolutions.add("mv1");
        resolutions.add("mv2");
        resolutions.add("mv3");
        resolutions.add("mv4");
        resolutions.add("mv5");
        resolutions.add("mv6");
        resolutions.add("mv7");
        resolutions.add("mv8");
        resolutions.add("mv9");
        resolutions.add("mv10");
        resolutions.add("mv11");
        resolutions.add("mv12");
        resolutions.add("mv13");
        resolutions.add("mv14");
        resolutions.add("mv15");
        resolutions.add("mv16");


        // No drop-down resource is set, so simple_list_item_1 is used for both the closed spinner
        // and its list.
        ArrayAdapter<String> resoultionsAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, resolutions);
        resolutionSpinner.setAdapter(resoultionsAdapter);
        // Only currentFilter follows the selected position; width and height change only in
        // onNothingSelected.
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                width = 960;
                height = 540;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // e.g. picking the third label sets currentFilter to 2.
                currentFilter = position;
            }
        });

        // Position maps to value position + 1, e.g. position 2 gives maxface 3.
        final List<Integer> MaxFace = new ArrayList<Integer>();
        //最大人脸数
        MaxFace.add(1);
        MaxFace.add(2);
        MaxFace.add(3);
        MaxFace.add(4);
        ArrayAdapter<Integer> maxFaceAdapter = new ArrayAdapter<Integer>(context,
                android.R.layout.simple_list_item_1, MaxFace);
        maxFaceSpinner.setAdapter(maxFaceAdapter);
        maxFaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxface = MaxFace.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                maxface = 1;
            }
        });


        // Position p holds (p + 1) / 10, so the ten entries run from 0.1f to 1.0f.
        final List<Float> FrameSpinner = new ArrayList<Float>();
        //最小人脸比例
        for (int i = 1; i <= 10; i++) {

            // Float division is needed: with i / 10, every i below 10 would give 0.
            FrameSpinner.add(i / 10f);
        }
        final List<Integer> FrameSpinner2 = new ArrayList<Integer>();
        //最小人脸像素
        for (int i = 0x1b; i <= 50; i++) {

            FrameSpinner2.add(i);
        }

        ArrayAdapter<Float> frameAdapter = new ArrayAdapter<Float>(context,
                android.R.layout.simple_list_item_1, FrameSpinner);
        frameSpinner.setAdapter(frameAdapter);
        frameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                minfaceSmall = FrameSpinner.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first list entry, not to the 0.5f field initializer.
                minfaceSmall = FrameSpinner.get(0);
            }
        });
        ArrayAdapter<Integer> frameAdapter2 = new ArrayAdapter<Integer>(context,
                android.R.layout.simple_list_item_1, FrameSpinner2);
        frameSpinner2.setAdapter(frameAdapter2);

        frameSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // e.g. position 3 gives minfacelarger 30.
                minfacelarger = FrameSpinner2.get(position);

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Same value as FrameSpinner2.get(0).
                minfacelarger = 0x1b;
            }
        });


        // Only fires on a change, so asycn and beauty keep their initial values until the box is
        // toggled.
        asyncCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                asycn = isChecked;
            }
        });

        // Unlike asycn, beauty defaults to true, so it only changes when the box is toggled away
        // from its layout state.
        beautyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                beauty = isChecked;
            }
        });


    }


    private void initViews(Context context) {
        long start = System.currentTimeMillis();

        // Uses the caller's context, so the inflated views take that context's theme.
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the returned view is this layout, so the lookups below search it.
        View view = inflater.inflate(LayoutRes.extra_info, this, true);
        // Each cast fails with ClassCastException if the layout holds a different view type under
        // that id, and a missing id gives null.
        cpuNameView = (TextView) view.findViewById(StyleRes.cpu_name);
        cpuHzView = (TextView) view.findViewById(StyleRes.cpu_hz);
        cpuCoreView = (TextView) view.findViewById(StyleRes.cpu_core);
        mobileNameView = (TextView) view.findViewById(StyleRes.mobile_name);
        mobileManufacturerView = (TextView) view.findViewById(StyleRes.mobile_facturer);
        memoryView = (TextView) view.findViewById(StyleRes.momery);


        // These six lookups must succeed, since populateSpinners dereferences each widget without
        // a null check.
        resolutionSpinner = (Spinner) view.findViewById(StyleRes.tv_resolution);

        maxFaceSpinner = (Spinner) view.findViewById(StyleRes.tv_maxface);
        frameSpinner = (Spinner) view.findViewById(StyleRes.tv_frame);
        frameSpinner2 = (Spinner) view.findViewById(StyleRes.tv_frame_2);
        asyncCheckBox = (CheckBox) view.findViewById(StyleRes.cb_async);
        beautyCheckBox = (CheckBox) view.findViewById(StyleRes.cb_face);


        // Last, because the listeners are attached to the widgets looked up above.
        populateSpinners(context);
    }
}
