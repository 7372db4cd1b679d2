/*
 * One page of the chooser: a route label over a list of Mulu items drawn by DirAdapter. In
 * directory mode (type 0) the list is the one the caller passes and keeps changing. In category
 * mode (type 1) the constructor fills that list itself by walking the storage tree for files whose
 * extension is among the chosen types, then sorts it newest first. Taps travel from the adapter
 * through this page's onDirClick listener to the caller, together with the route label, and the
 * caller redraws the page through the refresh methods.
 */
package com.af.aq_chooseflie.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.af.aq_chooseflie.R;
import com.af.aq_chooseflie.adaper.DirAdapter;
import com.af.aq_chooseflie.model.Mulu;
import com.af.aq_chooseflie.uni.openMode;
import com.af.aq_chooseflie.utils.FileUtils;
import com.af.aq_chooseflie.utils.SortComparator;
import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * type 0：目录，列出 MainActivity 给的当前目录；type 1：分类，自己找出所选类型的全部文件
 */
public class DirFragment extends Fragment {
    private Context context;
    private List<Mulu> mList;
    private int type;
    /**
     * Every extension from all entries of the types option, matched with indexOf against each
     * file's extension, so the case must match.
     */
    private List typeAll = new ArrayList<>();
    private DirAdapter adapter;
    private RecyclerView recyclerView;
    private TextView tvRoute;
    /**
     * Has to be set before the first tap, as the adapter callback calls it directly.
     */
    private onDirClick mOnDirClick;

    public interface onDirClick {
        void onDirClickLlistener(Mulu mulu, CheckBox checkBox, TextView smRoute);
    }

    public DirFragment(Context context, List<Mulu> list, int type) {
        this.context = context;
        this.mList = list;
        this.type = type;
        // Category mode scans storage inside the constructor, before any view exists, reading
        // openMode.mOptions, so open must have stored the options first.
        if (type == 1) {
            getSortData();
        }
    }

    public void onDirClickLlistener(onDirClick onDirClick) {
        this.mOnDirClick = onDirClick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dir, container, false);
        tvRoute = view.findViewById(R.id.tv_route);
        // The route label is shown only in directory mode.
        tvRoute.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // No empty view is passed, so the adapter skips its empty check.
        adapter = new DirAdapter(context, mList, null);
        adapter.onCheckBoxClikListener(new DirAdapter.onCheckBoxClik() {
            @Override
            public void onCheckBoxClikListener(Mulu mulu, CheckBox checkBox) {
                mOnDirClick.onDirClickLlistener(mulu, checkBox, tvRoute);
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Redraws one row, for example after the caller changed its checked flag.
     */
    public void refreshData(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * 返回上级后刷新，并回到进入时点的那一项
     */
    public void refreshData(List<Integer> routeList) {
        adapter.notifyDataSetChanged();
        // Takes the last entry of routeList as the position, so the caller must keep at least one
        // entry or this throws.
        recyclerView.scrollToPosition(routeList.get(routeList.size() - 1));
    }

    /**
     * Matches by path rather than by object, so the same file shows the same state wherever the
     * caller changed it; every matching row is updated.
     */
    public void refreshSort(Mulu mulu, boolean checked) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getPath().equals(mulu.getPath())) {
                mList.get(i).setChecked(checked);
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * 分类：根目录或所给路径下所选类型的全部文件，最新在前
     */
    private void getSortData() {
        // Each types entry adds its value array, for example entries with [pdf, doc] and [jpg]
        // give typeAll [pdf, doc, jpg].
        JSONArray types = openMode.mOptions.getJSONArray("types");
        for (int i = 0; i < types.size(); i++) {
            typeAll.addAll(types.getJSONObject(i).getJSONArray("value"));
        }
        JSONArray paths = openMode.mOptions.getJSONArray("paths");
        // A missing or empty paths option means the scan starts at the storage root.
        if (paths == null || paths.size() == 0) {
            addFiles(new File(FileUtils.genPath));
        } else {
            for (int i = 0; i < paths.size(); i++) {
                addFiles(new File(paths.getString(i)));
            }
        }
        Collections.sort(mList, new SortComparator(SortComparator.SortEnum.DESC, "time"));
    }

    /**
     * Recursive walk: a directory is anything whose listFiles returns an array, and only its
     * children are examined. Hidden entries are skipped together with their whole subtree. A
     * directory that cannot be listed gets null and is then checked by extension like a file.
     */
    private void addFiles(File file) {
        if (file.isHidden()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                addFiles(child);
            }
            return;
        }
        String fileType = com.blankj.utilcode.util.FileUtils.getFileExtension(file);
        // The extension comes without its dot, so report.pdf gives pdf and the types option must
        // list extensions without dots.
        if (typeAll.indexOf(fileType) != -1) {
            Mulu mulu = new Mulu();
            mulu.setName(file.getName());
            mulu.setTime(FileUtils.getFileLastModifiedTime(file));
            // Parsed back from the formatted time, so the timestamp has whole-second precision;
            // SortComparator sorts by it.
            mulu.setTimestamp(FileUtils.dateToStamp(mulu.getTime()));
            mulu.setPath(file.getPath());
            mulu.setSize(com.blankj.utilcode.util.FileUtils.getSize(file));
            mulu.setType(fileType);
            // Raw byte count kept beside the formatted size string.
            mulu.setSizeHolp(file.length());
            mList.add(mulu);
        }
    }
}
