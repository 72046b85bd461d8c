/*
 * Shows series fetched from the series list service as group headers and regular rows, with a
 * strip of letters that jumps to the matching group. The current selection and tap handling are
 * delegated to a Listener. onCreateView binds the views, builds the letter strip and sets up the
 * adapters. Each onStart fetches the list in the background, rebuilds the shared series list on
 * success, optionally with an "all series" row first, and scrolls to the application's current
 * series. DispatcherAdapter hands each row to the Adapter registered for the item's class. The
 * listener must be set before rows are drawn, tapped or loaded, because all three call it.
 */
package com.valravel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.valravel.MotorsportApplication;
import com.valravel.R;
import com.valravel.dto.BaseSeriesListItem;
import com.valravel.dto.GroupSeriesItem;
import com.valravel.dto.RegularSeriesItem;
import com.valravel.dto.Series;
import com.valravel.ui.backstack.IStateFragment;
import com.valravel.ui.tools.MainMenuHelper;
import com.valravel.ui.tools.ServiceHelper;
import com.valravel.ui.widget.IDialogedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesFragment extends SherlockFragment implements IStateFragment {

    /**
     * Width of the letters strip in pixels; list touches within this distance of the list's right
     * edge are sent to the strip.
     */
    private float abcWidth;

    private ViewGroup lettersContainer;

    /**
     * Overlay holding bigLetter, shown while a letter is pressed and hidden otherwise.
     */
    private ViewGroup bigLetterContainer;

    /**
     * Letter view most recently pressed; doShowLetter copies its text into the overlay.
     */
    private TextView selectedLetter;

    private TextView bigLetter;

    private ListView seriesListView;

    private MainMenuHelper helper;

    private ArrayAdapter adapter;

    /**
     * Asked whether a series is highlighted, told about taps, and asked whether to prepend the
     * "all series" row.
     */
    private Listener listener;

    /**
     * Race type id of the synthetic "all series" row; a tap on that row is reported to the
     * listener as onSelect(null).
     */
    protected static final int ALL_SERIES_ID = -1;

    /**
     * Captured when the fragment detaches and returned by getSavedState; null until the first
     * detach.
     */
    private Fragment.SavedState savedState;

    public Listener getListener() {
        return listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();        
        savedState = getFragmentManager().saveFragmentInstanceState(this);
    }
    
    @Override
    public Fragment.SavedState getSavedState(){
        return savedState;
    }
    
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Filled by the background call and copied into series only on success, so the list being
     * shown is not altered while the call runs.
     */
    private List<BaseSeriesListItem> newSeries;

    // Forwards a touch on the letters strip to the letter at the same height
    private View.OnTouchListener stubTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Compares the raw screen Y of the touch with each letter's on-screen rectangle and
            // gives the event to the first letter that contains it. For example, with letters
            // spanning 100–120 and 120–140, a touch at 120 goes to the first one.
            ViewGroup vg = (ViewGroup) v;
            Rect corners = new Rect();

            for (int i = 0; i < vg.getChildCount(); i++) {
                View childView = vg.getChildAt(i);
                childView.getGlobalVisibleRect(corners);

                if (event.getRawY() >= corners.top && event.getRawY() <= corners.bottom) {
                    return childView.dispatchTouchEvent(event);
                }
            }

            // A touch that misses every letter hides the overlay and is still consumed.
            hideLetter();
            return true;
        }
    };

    private IColorSelector regularColorSelector = new IColorSelector() {

        @Override
        public int getColor(BaseSeriesListItem item, int position) {
            // The synthetic "all series" row also goes through this check, with its own Series
            // object.
            return MotorsportApplication.get().getResources()
                    .getColor(listener.isSelected(item.getSeries()) ? R.color.Motorsport_yellow : android.R.color.white);
        }

    };

    private IColorSelector groupColorSelector = new IColorSelector() {

        @Override
        public int getColor(BaseSeriesListItem item, int position) {
            return MotorsportApplication.get().getResources().getColor(R.color.Motorsport_dark_grey);
        }

    };

    private View.OnTouchListener letterTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and move show the letter under the finger and scroll to its group, up hides the
            // overlay, and any other action is left unhandled.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                showLetter((TextView) v);
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                hideLetter();
                return true;
            }
            return false;
        }
    };

    /**
     * The single backing list shared by the dispatcher and both per-class adapters; onStart
     * rebuilds it in place so that all three keep seeing the same list object.
     */
    private List<BaseSeriesListItem> series = new ArrayList<BaseSeriesListItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement IDialogedActivity for this cast to succeed.
        helper = new MainMenuHelper((IDialogedActivity) getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        helper.createOptionsMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
       helper.prepareOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainMenuHelper.handleOnActivityResult(getActivity(), requestCode, resultCode, data);
    }

    private void selectCurrentSeries() {
        // Wraps the application's current series in a RegularSeriesItem and finds its row through
        // the adapter's equality lookup; getPosition gives -1 if no row matches.
        BaseSeriesListItem dummyItem = new RegularSeriesItem(MotorsportApplication.get().getSeries());
        int selectedPosition = adapter.getPosition(dummyItem);
        seriesListView.setSelection(selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_series, container, false);
        bindControls(view);
        initControls(inflater);
        return view;
    }

    private void bindControls(View view) {
        seriesListView = (ListView) view.findViewById(R.id.AddSeries_series);
        lettersContainer = (ViewGroup) view.findViewById(R.id.AddSeries_abc);
        bigLetterContainer = (ViewGroup) view.findViewById(R.id.AddSeries_bigLetterContainer);
        bigLetter = (TextView) view.findViewById(R.id.AddSeries_bigLetter);
    }

    private void initControls(LayoutInflater inflater) {
        // getDimension returns the value already converted to pixels, matching the pixel X
        // coordinates compared below.
        abcWidth = MotorsportApplication.get().getResources().getDimension(R.dimen.AddSeries_width);
        addLetters();
        lettersContainer.setOnTouchListener(stubTouchListener);
        // Adapters are keyed by the item's exact runtime class, so each item must be exactly a
        // GroupSeriesItem or a RegularSeriesItem to find its adapter.
        Map<Class, ArrayAdapter> adaptersMap = new HashMap<Class, ArrayAdapter>();
        adaptersMap.put(GroupSeriesItem.class,
                new Adapter(this.getActivity(), inflater, R.layout.add_series_item_group, groupColorSelector, series));
        adaptersMap.put(RegularSeriesItem.class,
                new Adapter(this.getActivity(), inflater, R.layout.add_series_item_regular, regularColorSelector, series));
        // The ListView only sees the dispatcher; it forwards each getView to the adapter that
        // matches the row's item class.
        adapter = new DispatcherAdapter(this.getActivity(), series, adaptersMap);
        seriesListView.setAdapter(adapter);
        seriesListView.setOnTouchListener(new View.OnTouchListener() {

            // Touches over the letters strip area go to the letters
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Example: on a 480 px wide list with abcWidth 40, touches with x above 440 go to
                // the letters; returning false elsewhere keeps normal scrolling and clicks.
                if (event.getX() > v.getWidth() - abcWidth) {
                    return lettersContainer.dispatchTouchEvent(event);
                }
                return false;
            }
        });

        seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
                BaseSeriesListItem item = (BaseSeriesListItem) adapter.getItem(index);

                // Group headers are labels only and ignore taps.
                if (item instanceof GroupSeriesItem)
                    return;

                seriesListView.setSelection(index);

                // Redraws the rows so their highlight colours are read from the listener again.
                adapter.notifyDataSetChanged();

                // The "all series" row is reported as null rather than as its synthetic Series.
                if (item.getSeries().getRace_type_id().equals(ALL_SERIES_ID))
                    listener.onSelect(null);
                else
                    listener.onSelect(item.getSeries());

            }
        });

        hideLetter();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MotorsportActivity) getActivity()).getSupportActionBar().setTitle(R.string.selectSeries);
        // The language string is read here, before the background call starts.
        final String lang = MotorsportApplication.get().getString(R.string.lang);
        ServiceHelper.execute((IDialogedActivity) getActivity(), new ServiceHelper.IServiceExecutor() {

            @Override
            public void execute() {
                newSeries = MotorsportApplication.get().getSeriesListItemService().browse(lang);
            }
        }, new ServiceHelper.IExecuteCallback() {

            @Override
            public void onSuccess() {
                // Clearing first keeps repeated starts from duplicating rows; the "all series" row
                // goes first when the listener asks for it.
                series.clear();
                if(listener.addAllSeries())
                    addAllSeriesItem();
                series.addAll(newSeries);
                adapter.notifyDataSetChanged();
                // Scrolls only when the application holds a series; without one the list stays at
                // its current scroll position.
                if (MotorsportApplication.get().getSeries() != null) {
                    selectCurrentSeries();
                }
            }

            @Override
            public void onException(Exception e) {
            }
        });
    }

    private void addAllSeriesItem() {
        // Synthetic series built from ALL_SERIES_ID and two string resources; it is recognised
        // later by that id.
        Series allSeries = new Series(ALL_SERIES_ID, MotorsportApplication.get().getString(R.string.allParam), MotorsportApplication
                .get().getString(R.string.allSeries));
        RegularSeriesItem allSeriesItem = new RegularSeriesItem(allSeries);
        series.add(allSeriesItem);
    }

    private void hideLetter() {
        doHideLetter();

    }

    private void doHideLetter() {
        bigLetterContainer.setVisibility(View.GONE);
    }

    private void showLetter(TextView selectedLetter) {
        this.selectedLetter = selectedLetter;
        doShowLetter();
        scrollToGroup(selectedLetter.getText().toString());
    }

    private void scrollToGroup(String letter) {
        // Looks up the header by building a GroupSeriesItem for the letter, which relies on that
        // class's equality; letters with no group give -1 and the list does not move.
        int letterPosition = adapter.getPosition(new GroupSeriesItem(letter));
        if (letterPosition >= 0)
            seriesListView.setSelection(letterPosition);
    }

    private void doShowLetter() {
        bigLetter.setText(selectedLetter.getText());
        bigLetterContainer.setVisibility(View.VISIBLE);
    }

    private void addLetters() {
        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // One touchable view per character of the string resource, in the same order as the
        // characters.
        final String abc = MotorsportApplication.get().getString(R.string.AddSeries_abc);
        for (int i = 0; i < abc.length(); i++) {
            final char eachLetter = abc.charAt(i);
            final TextView eachLetterView = (TextView) layoutInflater.inflate(R.layout.abc_series_abc, null);
            eachLetterView.setText(String.valueOf(eachLetter));
            eachLetterView.setOnTouchListener(letterTouchListener);
            lettersContainer.addView(eachLetterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Raises each letter above its siblings so it draws and receives touches ahead of
            // them.
            eachLetterView.bringToFront();
        }
    }

    /**
     * Per-row-type adapter that inflates its own layout and colours the title through its
     * selector; it only builds views, because the dispatcher owns the list position.
     */
    private class Adapter extends ArrayAdapter<BaseSeriesListItem> {
        protected LayoutInflater inflater;

        private int resId;

        private IColorSelector colorSelector;

        public Adapter(Context context, LayoutInflater inflater, int resId, IColorSelector colorSelector,
                List<BaseSeriesListItem> items) {
            super(context, 0, items);
            this.inflater = inflater;
            this.resId = resId;
            this.colorSelector = colorSelector;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseSeriesListItem item = getItem(position);
            // Both adapters receive recycled views from the same ListView, so a view is reused
            // only if its Holder was made for the same item class; a group header view offered for
            // a regular row is replaced by a fresh inflation.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof Holder)
                    || ((Holder) convertView.getTag()).getItemClass() != item.getClass()) {
                convertView = inflater.inflate(resId, null);
                Holder holder = new Holder(convertView);
                holder.setItem(item);
                convertView.setTag(holder);
            }

            synchronized (convertView) {
                Holder holder = (Holder) convertView.getTag();
                holder.getTitle().setText(item.getTitle());
                // The colour depends on the item, through the listener for regular rows, so it is
                // set again on every bind and not only when the view is inflated.
                holder.getTitle().setBackgroundColor(colorSelector.getColor(item, position));
                return convertView;
            }
        }
    }

    private interface IColorSelector {
        public int getColor(BaseSeriesListItem series, int position);
    }

    /**
     * Caches the title view and records which item class the row view was inflated for.
     */
    static public class Holder {
        private TextView title;

        private Class itemClass;

        public Class getItemClass() {
            return itemClass;
        }

        public Holder(View rowView) {
            title = (TextView) rowView.findViewById(R.id.AddSeries_itemTitle);
        }

        public void setItem(BaseSeriesListItem item) {
            itemClass = item.getClass();
        }

        public TextView getTitle() {
            return title;
        }
    }

    // Delegates each row to the adapter registered for the item's class
    public class DispatcherAdapter extends ArrayAdapter {
        private Map<Class, ArrayAdapter> entityClassAdapterMap;

        public DispatcherAdapter(Context context, List objects, Map<Class, ArrayAdapter> entityClassAdapterMap) {
            super(context, 0, objects);
            this.entityClassAdapterMap = entityClassAdapterMap;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                synchronized (convertView) {
                    view = _getView(position, convertView, parent);
                }
            }
            else
                view = _getView(position, convertView, parent);

            return view;
        }

        private View _getView(int position, View convertView, ViewGroup parent) {
            Object entity = getItem(position);
            @SuppressWarnings("unchecked")
            ArrayAdapter entityAdapter = entityClassAdapterMap.get(entity.getClass());
            return entityAdapter.getView(position, convertView, parent);
        }
    }

    /**
     * Contract for the owner of the list: which series to highlight, what to do with a tap (null
     * for the "all series" row), and whether to prepend that row.
     */
    public interface Listener {
        public boolean isSelected(Series series);

        public void onSelect(Series series);
        public boolean addAllSeries();

    }
}
