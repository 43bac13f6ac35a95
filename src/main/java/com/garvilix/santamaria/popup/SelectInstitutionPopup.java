/*
 * Lists institutions in a full-width dialog and opens the detail screen for the one tapped. The
 * caller must pass the entries through setInstitutionInfo, and optionally the user identifier,
 * before the first show, because onCreate builds the adapter over infoList only once. Tapping a
 * row starts the detail activity with the user and institution identifiers and closes the dialog.
 * Back or a tap outside also closes it.
 */
package com.garvilix.santamaria.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.activity.new_activity.InstitutionDetatilActivity;
import com.garvilix.santamaria.linkage.XmlMessage;
import com.garvilix.santamaria.list.HashMapArrayAdapter;
import com.garvilix.santamaria.list.InstitutionHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectInstitutionPopup extends Dialog {

    protected Context context;
    private ListView listView;
    /**
     * One map per institution, keyed by the name and sequence constants from XmlMessage; the list
     * view reads rows from here by position.
     */
    private ArrayList<HashMap<Object, Object>> infoList;
    private HashMap<Object, Object> map;
    private HashMapArrayAdapter adapter;
    private String userSeq = "";

    public SelectInstitutionPopup(Context context) {
        super(context);
        this.context = context;
    }

    public void setUserSeq(String userSeq){
        this.userSeq = userSeq;
    }

    // each entry is "name##seq"
    public void setInstitutionInfo(String[] arr){
        // Each call replaces the whole list; an empty array gives an empty list.
        infoList = new ArrayList<HashMap<Object, Object>>();

        for(int i=0; i<arr.length; i++){
            map = new HashMap<Object, Object>();
            // For "A##12" the name is "A" and the seq is "12". Anything after a second "##" is
            // dropped, and an entry without "##" throws ArrayIndexOutOfBoundsException at index 1.
            String institutionName = arr[i].split("##")[0] + "";
            String seq = arr[i].split("##")[1] + "";
            map.put(XmlMessage.InstitutionName, institutionName);
            map.put(XmlMessage.InstitutionSeq, seq);
            infoList.add(map);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_select_institution);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        init();
    }

    protected void init(){
        // Unlike the other popups, a tap outside closes this one.
        setCanceledOnTouchOutside(true);
        listView = (ListView) findViewById(R.id.listview);
        adapter = listAdapter();
        listView.setAdapter(adapter);
    }

    public HashMapArrayAdapter listAdapter(){
        adapter = new HashMapArrayAdapter(context, infoList,
                new HashMapArrayAdapter.CustomListView() {
                    @Override
                    public View listLayout(int pos, View view, ViewGroup parent) {
                        HashMap<Object, Object> row = infoList.get(pos);

                        final View v;
                        final InstitutionHolder holder;
                        // Recycled row views keep their InstitutionHolder in the tag, so a holder
                        // is inflated only for new rows.
                        if (view == null) {
                            holder = new InstitutionHolder(context);
                            v = holder.initHolder();
                            v.setTag(holder);
                        } else {
                            v = view;
                            holder = (InstitutionHolder) v.getTag();
                        }
                        final String seq = ((row.get(XmlMessage.InstitutionSeq))+"");
                        String title = ((row.get(XmlMessage.InstitutionName))+"");
                        holder.tvName.setText(title);
                        // The listener is rebound on every bind, so a recycled view opens the
                        // institution of its current row and not the one it showed before.
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, InstitutionDetatilActivity.class);
                                // userSeq is read when the row is tapped, so it is empty unless
                                // setUserSeq was called.
                                intent.putExtra(XmlMessage.UserSeq, userSeq);
                                intent.putExtra(XmlMessage.InstitutionSeq, seq);
                                context.startActivity(intent);
                                dismiss();
                            }
                        });
                        return v;
                    }
                });
        return adapter;
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

}
