/*
 * Turns a flat list of images into an adapter-ready list grouped by age into five ranges, each
 * shown as a header row followed by its child rows. The constructor sorts the source images on a
 * one-off background thread. It then posts a block to the handler's thread that appends the
 * headers and children in range order and sends message 0 for a full adapter refresh. Expand and
 * collapse, group select-all and single-item checks then edit the display list along with the
 * per-range child and selected lists. After each edit the adapter is notified with the narrowest
 * change. getSelectedImgs joins the five selected lists, and release empties and drops every list
 * along with queued handler work.
 */
package cn.ixdemex.datarecovery.recover;

import android.os.Handler;
import android.os.Message;

import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.model.WWRecoverImgModel;
import cn.ixdemex.datarecovery.ui.adapter.RecoverImgAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecoverImgGroups {

    private static final String RANGE_WEEK = "一周内";
    private static final String RANGE_MONTH = "一个月内";
    private static final String RANGE_3_MONTHS = "三个月内";
    private static final String RANGE_YEAR = "一年内";
    private static final String RANGE_OVER_YEAR = "一年以上";
    // 数据源，直接供 Adapter 使用的扁平列表
    private ArrayList<WWRecoverImgModel> displayImgs;
    private RecoverImgAdapter adapter;
    /**
     * Bound to the Looper of the thread that constructs this object, which must have one; the
     * posted group build and message 0 run there.
     */
    private Handler handler = new Handler(msg -> handleMessage(msg));

    /**
     * 构造函数，接收原始的 WWImgModel 列表，并在后台线程中进行分组
     *
     * @param adapter 适配器
     * @param sourceList 原始图片列表
     * @param displayList 展示列表
     */
    public RecoverImgGroups(RecoverImgAdapter adapter, ArrayList<WWImgModel> sourceList, ArrayList<WWRecoverImgModel> displayList) {
        this.adapter = adapter;
        this.displayImgs = displayList;
        // shutdown() lets the submitted task finish and then ends the thread. The display list
        // changes only later, when the handler runs the posted build.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(()->{
            runClassify(sourceList);
        });
        executor.shutdown();
    }
    /**
     * Message 0 is sent once all groups are appended and triggers a full refresh. Returning false
     * lets Handler.handleMessage also run, which does nothing for a plain Handler.
     */
    private boolean handleMessage(Message msg) {
        if(msg.what == 0) {
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    private void runClassify(ArrayList<WWImgModel> sourceList) {
        classifyByTime(sourceList);
    }

    /**
     * One reused list: each getSelectedImgs call clears and refills it, so a list returned earlier
     * changes with the next call.
     */
    private ArrayList<WWRecoverImgModel> selectedImgs = new ArrayList<>();

    public ArrayList<WWRecoverImgModel> getSelectedImgs() {
        // Joined in range order, from within a week to over a year.
        selectedImgs.clear();
        selectedImgs.addAll(selectedWeekImgs);
        selectedImgs.addAll(selectedMonthImgs);
        selectedImgs.addAll(selectedThreeMonthImgs);
        selectedImgs.addAll(selectedYearImgs);
        selectedImgs.addAll(selectedOverYearImgs);
        return selectedImgs;
    }

    /**
     * 展开或收起分组
     *
     * @param isExpanded 分组当前是否为展开状态
     * @param groupTitle 时间范围分组的标题
     */
    public void toggleGroupExpand(boolean isExpanded, String groupTitle) {
        ArrayList<WWRecoverImgModel> groupData = getGroupImgs(groupTitle);
        if (groupData == null || groupData.isEmpty()){
            return;
        }

        WWRecoverImgModel header = findGroupHeader(groupTitle);
        int headerIndex = displayImgs.indexOf(header);

        // isExpanded is trusted rather than checked against the list, so it must match whether the
        // children are shown now. Example: a header at index 4 with 3 children removes or inserts
        // rows 5 to 7.
        if (isExpanded) {
            // 收起：从展示列表中移除子项
            displayImgs.removeAll(groupData);
            try {
                // If a ranged notification throws, a full refresh is used instead; the other
                // notify calls in this class use the same fallback.
                adapter.notifyItemRangeRemoved(headerIndex + 1, groupData.size());
            } catch (Exception e) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // 展开：将子项添加到展示列表中
            displayImgs.addAll(headerIndex + 1, groupData);
            try {
                adapter.notifyItemRangeInserted(headerIndex + 1, groupData.size());
            } catch (Exception e) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 切换指定时间范围分组类内的所有子项的选中状态
     *
     * @param isSelected 目标选中状态 (true为全选, false为全不选)
     * @param groupTitle  时间范围分组的标题 (如 "一周内", "一个月内" 等)
     */
    public void selectAllInGroup(boolean isSelected, String groupTitle) {
        // 1. 获取对应分组的数据列表
        ArrayList<WWRecoverImgModel> groupData = getGroupImgs(groupTitle);
        if (groupData == null || groupData.isEmpty()) {
            return; // 如果分组为空或不存在，直接返回
        }

        // 2. 获取分组标题项 (Group Header)
        WWRecoverImgModel groupHeader = findGroupHeader(groupTitle);
        if (groupHeader == null) {
            return; // 如果找不到对应的标题项，直接返回
        }

        // 3. 遍历所有子项，并更新它们的选中状态
        for (WWRecoverImgModel item : groupData) {
            // Child rows keep their state in the image model they wrap, and onItemChecked reads
            // the same flag.
            item.getImgModel().setSelect(isSelected);
        }
        // 同步标题项的全选状态
        groupHeader.setAllSelect(isSelected);

        // 4. 更新外部的已选列表
        // 首先获取对应分组的已选列表
        ArrayList<WWRecoverImgModel> selectedGroupData = getSelectedGroupImgs(groupTitle);
        if (selectedGroupData == null) return;
        // The selected list is replaced rather than merged: all children when selecting, empty
        // otherwise.
        selectedGroupData.clear(); // 清空旧数据
        if (isSelected) {
            selectedGroupData.addAll(groupData); // 如果是全选，则添加所有新的子项
        }

        WWRecoverImgModel header = findGroupHeader(groupTitle);
        int headerIndex = displayImgs.indexOf(header);
        // 5. 通知适配器数据已更新
        try {
            // 使用 notifyItemRangeChanged 来刷新整个分组（标题 + 所有子项）
            adapter.notifyItemRangeChanged(headerIndex, groupData.size() + 1, "updateAllCheck");
        } catch (Exception e) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 当单个子项被点击并切换选中状态后，更新其父分组的全选状态
     * @param recoverItem 被切换的图片对象
     * @param groupTitle 子项所在的分组标题
     * @param position 子项在展示列表中的位置
     */
    public void onItemChecked(WWRecoverImgModel recoverItem, String groupTitle, int position) {
        // Expects the item's flag to be toggled already, since the new state decides between add
        // and remove. add does not check for an existing entry, so this must run once per toggle
        // for the size test below to hold.
        ArrayList<WWRecoverImgModel> selectedList = getSelectedGroupImgs(groupTitle);
        if (selectedList == null) return;

        // 更新外部已选列表
        if (recoverItem.getImgModel().isSelect()) {
            selectedList.add(recoverItem);
        } else {
            selectedList.remove(recoverItem);
        }

        ArrayList<WWRecoverImgModel> groupData = getGroupImgs(groupTitle);
        if (groupData == null) return;

        WWRecoverImgModel groupHeader = findGroupHeader(groupTitle);
        if (groupHeader == null) return;

        // The group counts as fully selected when its selected list is as long as the group.
        // Example: checking the fifth of five children gives 5 == 5. The header row is refreshed
        // only when the flag flips, while the clicked row is always refreshed.
        boolean allSelected = selectedList.size() == groupData.size();

        if (allSelected != groupHeader.isAllSelect()) {
            groupHeader.setAllSelect(allSelected);

            int headerIndex = displayImgs.indexOf(groupHeader);
            adapter.notifyItemChanged(headerIndex, "child");
        }
        adapter.notifyItemChanged(position, "child");
    }

    /**
     * 获取指定分组中子项的数量
     *
     * @param groupTitle 时间范围分组的标题
     * @return 子项数量，分组不存在时为 0
     */
    public int getGroupCount(String groupTitle) {
        // Unknown titles and empty groups both give 0.
        ArrayList<WWRecoverImgModel> groupData = getGroupImgs(groupTitle);
        if (groupData == null) {
            return 0;
        }
        return groupData.size();
    }

    // --- 辅助方法 ---

    private ArrayList<WWRecoverImgModel> getGroupImgs(String groupTitle) {
        // A null title throws NullPointerException from the string switch. An unknown title
        // returns null, which callers treat as nothing to do.
        switch (groupTitle) {
            case RANGE_WEEK:
                return weekImgs;
            case RANGE_MONTH:
                return monthImgs;
            case RANGE_3_MONTHS:
                return threeMonthImgs;
            case RANGE_YEAR:
                return yearImgs;
            case RANGE_OVER_YEAR:
                return overYearImgs;
            default:
                return null;
        }
    }

    private ArrayList<WWRecoverImgModel> getSelectedGroupImgs(String groupTitle) {
        switch (groupTitle) {
            case RANGE_WEEK:
                return selectedWeekImgs;
            case RANGE_MONTH:
                return selectedMonthImgs;
            case RANGE_3_MONTHS:
                return selectedThreeMonthImgs;
            case RANGE_YEAR:
                return selectedYearImgs;
            case RANGE_OVER_YEAR:
                return selectedOverYearImgs;
            default:
                return null;
        }
    }

    private WWRecoverImgModel findGroupHeader(String groupTitle) {
        // Linear search over the headers; it returns null until the posted build has created them.
        for (WWRecoverImgModel item : groupHeaders) {
            if (item.getTitle().equals(groupTitle)) {
                return item;
            }
        }
        return null;
    }

    // 分组标题项列表
    private ArrayList<WWRecoverImgModel> groupHeaders = new ArrayList<>();
    // 各个时间范围的图片列表
    private ArrayList<WWRecoverImgModel> weekImgs = new ArrayList<>();
    private ArrayList<WWRecoverImgModel> monthImgs = new ArrayList<>();
    private ArrayList<WWRecoverImgModel> threeMonthImgs = new ArrayList<>();
    private ArrayList<WWRecoverImgModel> yearImgs = new ArrayList<>();
    private ArrayList<WWRecoverImgModel> overYearImgs = new ArrayList<>();

    private ArrayList<WWRecoverImgModel> selectedWeekImgs = new ArrayList<>();
    private ArrayList<WWRecoverImgModel> selectedMonthImgs = new ArrayList<>();
    private ArrayList<WWRecoverImgModel> selectedThreeMonthImgs = new ArrayList<>();
    private ArrayList<WWRecoverImgModel> selectedYearImgs = new ArrayList<>();
    private ArrayList<WWRecoverImgModel> selectedOverYearImgs = new ArrayList<>();
    // --- 核心方法：数据分类 ---

    /**
     * 按时间范围对图片进行分组
     *
     * @param sourceList 原始图片列表
     */
    private void classifyByTime(ArrayList<WWImgModel> sourceList) {
        long currentTime = System.currentTimeMillis();

        ArrayList<WWImgModel> weekSource = new ArrayList<>();
        ArrayList<WWImgModel> monthSource = new ArrayList<>();
        ArrayList<WWImgModel> threeMonthSource = new ArrayList<>();
        ArrayList<WWImgModel> yearSource = new ArrayList<>();
        ArrayList<WWImgModel> overYearSource = new ArrayList<>();

        // Sorting goes into local lists on the background thread, and the shared fields are
        // touched only inside the posted block.
        for (WWImgModel item : sourceList) {
            long diff = currentTime - item.getTime();
            // Age in whole days, truncated: the difference divided by 86,400,000 ms. Example: 7
            // days 23 hours gives 7 and goes to the week group, and 8 days goes to the month
            // group. 30 days is still the month group, 31 goes to three months and 366 to over a
            // year. A time later than now gives a negative count and lands in the week group.
            int daysDiff = (int) (diff / (1000 * 60 * 60 * 24L));

            if (daysDiff <= 7) {
                weekSource.add(item);
            } else if (daysDiff <= 30) {
                monthSource.add(item);
            } else if (daysDiff <= 90) {
                threeMonthSource.add(item);
            } else if (daysDiff <= 365) {
                yearSource.add(item);
            } else {
                overYearSource.add(item);
            }
        }

        // The call order sets the display order. Each group's header and children are appended to
        // the display list before the next group, on the handler's thread, which the adapter reads.
        handler.post(() -> {
            addGroup(weekSource, RANGE_WEEK);
            addGroup(monthSource, RANGE_MONTH);
            addGroup(threeMonthSource, RANGE_3_MONTHS);
            addGroup(yearSource, RANGE_YEAR);
            addGroup(overYearSource, RANGE_OVER_YEAR);

            handler.sendEmptyMessage(0);
        });
    }

    private void addGroup(ArrayList<WWImgModel> group, String title) {
        // The header is created first so that each group's header precedes its rows in the display
        // list.
        createGroupHeader(group, title);
        fillGroup(group, title);
    }

    /**
     * 创建分组的头部视图模型
     * @param source 子项数据源
     * @param title 分组标题
     */
    private void createGroupHeader(ArrayList<WWImgModel> source, String title) {
        // 空分组标记为展开；非空分组仅在所有子项都已选中时标记为全选
        boolean shouldExpand;
        boolean isAllSelect = false;

        if (source == null || source.isEmpty()) {
            shouldExpand = true;
        } else {
            shouldExpand = false;
            isAllSelect = true;
            for (WWImgModel item : source) {
                if (!item.isSelect()) {
                    isAllSelect = false;
                    break;
                }
            }
        }

        WWRecoverImgModel header = new WWRecoverImgModel(title, isAllSelect, shouldExpand, true);
        // Every group gets a header row, whether empty or not.
        groupHeaders.add(header);
        displayImgs.add(header);
    }

    /**
     * 填充单个分组的数据项
     * @param source 子项数据源
     * @param title 分组标题
     */
    private void fillGroup(ArrayList<WWImgModel> source, String title) {
        // Empty groups add no children and leave their selected list untouched.
        if (!source.isEmpty()) {
            ArrayList<WWRecoverImgModel> groupList = null;
            switch (title) {
                case RANGE_WEEK:
                    groupList = weekImgs;
                    break;
                case RANGE_MONTH:
                    groupList = monthImgs;
                    break;
                case RANGE_3_MONTHS:
                    groupList = threeMonthImgs;
                    break;
                case RANGE_YEAR:
                    groupList = yearImgs;
                    break;
                case RANGE_OVER_YEAR:
                    groupList = overYearImgs;
                    break;
            }
            if (groupList == null){
                return;
            }

            // Rebuilt from the source flags and holding the same child objects that go into the
            // group list, so later remove and removeAll calls match by reference.
            ArrayList<WWRecoverImgModel> selectedNewArray = getSelectedGroupImgs(title);
            if (selectedNewArray == null){
                selectedNewArray = new ArrayList<>();
            }
            selectedNewArray.clear();

            for (WWImgModel rawItem : source) {
                WWRecoverImgModel childItem = new WWRecoverImgModel(rawItem, false, title);
                groupList.add(childItem);

                // 将选中的项目添加到专门的选中列表中
                if (rawItem.isSelect()) {
                    selectedNewArray.add(childItem);
                }
            }
            // Children are appended directly after the header that createGroupHeader just added.
            displayImgs.addAll(groupList);
        }

    }
    /**
     * Each list is emptied and set to null. getSelectedImgs, for one, throws NullPointerException
     * if called afterwards.
     */
    private void clearLists(){
        if (groupHeaders != null){
            groupHeaders.clear();
            groupHeaders = null;
        }
        if (weekImgs != null) {
            weekImgs.clear();
            weekImgs = null;
        }
        if (monthImgs != null) {
            monthImgs.clear();
            monthImgs = null;
        }
        if (threeMonthImgs != null) {
            threeMonthImgs.clear();
            threeMonthImgs = null;
        }
        if (yearImgs != null) {
            yearImgs.clear();
            yearImgs = null;
        }
        if (overYearImgs != null) {
            overYearImgs.clear();
            overYearImgs = null;
        }
        if (selectedWeekImgs != null) {
            selectedWeekImgs.clear();
            selectedWeekImgs = null;
        }
        if (selectedMonthImgs != null) {
            selectedMonthImgs.clear();
            selectedMonthImgs = null;
        }
        if (selectedThreeMonthImgs != null) {
            selectedThreeMonthImgs.clear();
            selectedThreeMonthImgs = null;
        }
        if (selectedYearImgs != null) {
            selectedYearImgs.clear();
            selectedYearImgs = null;
        }
        if (selectedOverYearImgs != null) {
            selectedOverYearImgs.clear();
            selectedOverYearImgs = null;
        }
        if (selectedImgs != null) {
            selectedImgs.clear();
            selectedImgs = null;
        }
    }

    public void release(){
        if (displayImgs != null) {
            // This is the list passed to the constructor, so clearing it empties the caller's list
            // as well.
            displayImgs.clear();
            displayImgs = null;
        }
        clearLists();

        if (adapter != null) {
            adapter = null;
        }
        if (handler != null) {
            // Removes a queued group build or refresh message that has not run yet.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
