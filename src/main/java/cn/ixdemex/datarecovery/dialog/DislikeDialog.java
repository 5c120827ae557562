/*
 * Replaces the ad SDK's dislike dialog with a flat list of leaf reasons and, when the SDK supplies
 * a personalization prompt, a tappable prompt line. The base class gets the layout and list-view
 * ids from the overridden getters. Picking a reason dismisses the dialog and reports the word
 * through WordSelectListener. Tapping the prompt notifies PromptClickListener and then opens the
 * inherited personalization prompt screen.
 */
package cn.ixdemex.datarecovery.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    final DislikeInfo info;
    /**
     * Built by flattenWords, so it is never null even when the SDK gives no words.
     */
    final List<FilterWord> filterWords;
    /**
     * May be null; the prompt line is set up only when it is present.
     */
    final PersonalizationPrompt prompt;
    private WordSelectListener itemClickListener;
    private PromptClickListener promptClickListener;

    public DislikeDialog(@NonNull Context context, DislikeInfo info) {
        super(context);
        this.info = info;
        filterWords = flattenWords(info.getFilterWords());
        prompt = info.getPersonalizationPrompt();
    }

    public void setItemClickListener(WordSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPromptClickListener(PromptClickListener promptClickListener) {
        this.promptClickListener = promptClickListener;
    }

    /**
     * Recursively replaces each word that has second options with that word's own leaves, keeping
     * their order; for example [A, B{B1, B2}, C] becomes [A, B1, B2, C], and a null list gives an
     * empty one.
     */
    private List<FilterWord> flattenWords(List<FilterWord> words) {
        List<FilterWord> filterWordList = new ArrayList<>();
        if (words != null){
            for (FilterWord word : words){
                if (word.hasSecondOptions()){
                    filterWordList.addAll(flattenWords(word.getOptions()));
                } else {
                    filterWordList.add(word);
                }
            }
        }
        return filterWordList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new FilterAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before reporting, and the listener is still called if the item lookup
                // throws, in which case it receives null.
                dismiss();
                if(itemClickListener != null) {
                    FilterWord filterWord = null;
                    try {
                        filterWord = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable ignore){}
                    itemClickListener.onItemClick(filterWord);
                }
            }
        });

        if (prompt != null){
            TextView promptView = findViewById(R.id.tv_personalize_prompt);
            // Made visible only when a prompt exists.
            promptView.setVisibility(View.VISIBLE);
            promptView.setText(prompt.getName());
            promptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(promptClickListener != null) {
                        promptClickListener.onClick(prompt);
                    }
                    // The listener runs first, then the inherited method opens the prompt screen.
                    startPersonalizePromptActivity();
                }
            });
        }
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // Tells the base class which list view in the layout holds the dislike options.
        return new int[]{ R.id.lv_dislike_custom };
    }

    @Override
    public int getLayoutId() {
        // Layout that must contain lv_dislike_custom and tv_personalize_prompt, which onCreate
        // looks up.
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    /**
     * Reads straight from filterWords; item ids are simply positions.
     */
    class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            // A new TextView with 40px padding on each side is made for every row; convertView is
            // not reused.
            TextView titleView = new TextView(getContext());
            titleView.setPadding(40, 40, 40, 40);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(filterWord.getName());
            notifyDataSetChanged();
            return titleView;
        }

    }

    /**
     * Receives the chosen leaf word, or null when it could not be read.
     */
    public interface WordSelectListener {
        void onItemClick(FilterWord filterWord);
    }

    public interface PromptClickListener {
        void onClick(PersonalizationPrompt prompt);
    }
}
