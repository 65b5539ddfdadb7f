/*
 * Shows a searchable list of items in a dialog and reports the tapped entry through a
 * FilterListener. init turns each item into its String.valueOf text and records that text's
 * original index. onCreateView then inflates the layout, and initViews binds an ArrayAdapter over
 * those texts, so init must run before the view is created. Typing in the search box filters the
 * adapter, and a tap passes the hint, the chosen text and its original index to the listener
 * before dismissing.
 */
package com.project.xenotictracker.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.project.xenotictracker.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchableListDialog extends BaseDialog{
  private TextView closeButton;
  private EditText searchView;
  private ListView listView;
  private ArrayAdapter listAdapter;
  private FilterListener stateAndTownSelectListener;
  private List<Object> items = new ArrayList<>();
  private List<String> itemsName = new ArrayList<>();
  private String hint;

  List<String> tempItems = new ArrayList<>();

  /**
   * Maps each display text back to its position in items, so a tap on a filtered row can still
   * report the unfiltered index.
   */
  LinkedHashMap<String, Integer> hashMap  = new LinkedHashMap<>();

  private TextWatcher searchTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    // Re-reads the adapter from the ListView and runs ArrayAdapter's own filter on the typed text;
    // nothing is filtered until initViews has set listAdapter.
    @Override
    public void onTextChanged(CharSequence text, int i, int i1, int i2) {
      try{
        if (listAdapter != null) {
          listAdapter = (ArrayAdapter) listView.getAdapter();
          listView.setTextFilterEnabled(true);
          listAdapter.getFilter().filter(text.toString());
        }
      }catch (Exception e){
        e.printStackTrace();
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  };

  /**
   * Rebuilds itemsName and hashMap from scratch, so a second call replaces the earlier list. If
   * two items give the same text, the later index overwrites the earlier one: for ["A","B","A"],
   * "A" maps to 2.
   */
  public void init(List<Object> items, String hint, FilterListener stateAndTownSelectListener){
    this.stateAndTownSelectListener = stateAndTownSelectListener;
    this.hint = hint;
    this.items = items;
    itemsName.clear();
    hashMap.clear();
    for (int i = 0; i < items.size(); i++) {
      String name = String.valueOf(items.get(i));
      itemsName.add(name);
      hashMap.put(name, i);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    if (getDialog() != null){
      getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    View rootView = inflater.inflate(R.layout.dialog_searchable_list,container);

    initViews(rootView);
    return rootView;
  }

  private void initViews(View rootView) {

    closeButton               = (TextView) rootView.findViewById(R.id.popup_closeButton);
    listView                  = (ListView) rootView.findViewById(R.id.listItems);
    searchView                = (EditText) rootView.findViewById(R.id.search);

    searchView.setHint(hint);
    // Drops focus and hides the keyboard so the dialog opens on the list rather than on an active
    // search field.
    searchView.clearFocus();
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

    searchView.addTextChangedListener(searchTextWatcher);

    try{
      // The adapter is built over itemsName itself, so its rows are whatever init last put in that
      // list.
      listAdapter = new ArrayAdapter<>(getActivity(), R.layout.row_searchable_spinner, itemsName);
      listView.setAdapter(listAdapter);
      listView.setTextFilterEnabled(true);
    }catch (Exception e){
      e.printStackTrace();
    }

    // position counts rows of the filtered view, so the text is read from the adapter and its
    // original index is looked up in hashMap. With items ["Tehran","Tabriz"] and filter "Tab",
    // position 0 yields "Tabriz" and index 1.
    listView.setOnItemClickListener((parent, view, position, id) -> {
      if(stateAndTownSelectListener != null){
        String selectedItem = (String) listAdapter.getItem(position);
        stateAndTownSelectListener.onFilterListenerSelected(hint, selectedItem, hashMap.get(selectedItem));
        getDialog().dismiss();
      }
    });

    // Plays a slide-down animation on the whole layout and dismisses only when it ends, skipping
    // the dismiss if the fragment is no longer attached by then.
    closeButton.setOnClickListener(view ->
        YoYo.with(Techniques.SlideOutDown)
        .duration(DialogHelper.ANIMATION_DURATION)
        .withListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            try {
              if(SearchableListDialog.this.isAdded())
                dismiss();
            }catch (Exception e){
              e.printStackTrace();
            }
          }
        })
        .playOn(rootView));
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
  }

  private List<String> getFilter(String filter){

    for(String text : this.itemsName){
      if(text.contains(filter)){
        tempItems.add(text);
        if(text.equals(filter)){
          tempItems.clear();
          tempItems.add(text);
        }
      }
    }
    return tempItems;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }
}
