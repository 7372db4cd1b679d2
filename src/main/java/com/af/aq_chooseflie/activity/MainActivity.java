/*
 * Lets the user browse device storage and pick files whose extensions appear in the configured
 * type groups, up to a configured count, then passes the picked list back through the static
 * openMode callback. Options come from openMode.mOptions: "size" caps the selection, "types"
 * supplies extension groups, "paths" replaces the default root with fixed entries, and "isDown"
 * decides how those entries are read. onCreate reads the options and asks for storage permission;
 * initView and the first listing run only from requestPermissionsSuccess, after a grant. Every
 * tick, whether in either tab or in the bottom sheet, goes through verifyData, which edits
 * nowMulus, syncs both tabs and recounts the totals.
 */
package com.af.aq_chooseflie.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.af.aq_chooseflie.R;
import com.af.aq_chooseflie.adaper.DirAdapter;
import com.af.aq_chooseflie.adaper.SwitchTabAdapter;
import com.af.aq_chooseflie.fragment.DirFragment;
import com.af.aq_chooseflie.model.Mulu;
import com.af.aq_chooseflie.uni.openMode;
import com.af.aq_chooseflie.utils.DensityUtil;
import com.af.aq_chooseflie.utils.FileUtils;
import com.af.aq_chooseflie.utils.PermissionHelper;
import com.af.aq_chooseflie.utils.PermissionInterface;
import com.af.aq_chooseflie.utils.PermissionUtils;
import com.af.aq_chooseflie.utils.SortComparator;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends FragmentActivity implements PermissionInterface {
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView mSvRoute;
    private View noData;
    /**
     * Request code used for both permission requests and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQ_CODE_STORAGE = 1;
    private Dialog bottomDialog;
    private RecyclerView nowlistRecyclerView;
    private DirAdapter nowListAdapter;
    private TextView tvSize;
    private TextView tvConnt;
    /**
     * 申请权限帮助类
     */
    private PermissionHelper permissionHelper;
    private SwitchTabAdapter switchTabAdapter;
    /**
     * Each element of types is a group whose "value" list is merged into typeAll; a file is listed
     * only when its extension is found in typeAll by indexOf.
     */
    private JSONArray types;
    private List typeAll = new ArrayList<>();
    private JSONObject mOptions;
    /**
     * Backs the category tab; it is handed to categoryFragment by reference, and this class itself
     * only clears it in onDestroy.
     */
    private ArrayList<Mulu> mArrayList = new ArrayList(); // 根据类型排序
    /**
     * Handed to dirFragment by reference, so getDirData and getCustomDirData clear and refill this
     * same list instead of replacing it.
     */
    private ArrayList<Mulu> nowDirList = new ArrayList(); // 默认根据目录显示data
    /**
     * Last directory loaded by getDirData; onBackPressed climbs to its parent.
     */
    private String nowPath = "1"; // 当前路径

    private List<Fragment> mListFragment = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private DirFragment dirFragment;
    private DirFragment categoryFragment;
    /**
     * 0 is the directory tab and 1 the category tab; back navigation walks up folders only on 0.
     */
    private int nowPageIndex = 0;
    /**
     * These sheet labels stay null until showNowList first builds the sheet, which is why
     * CountFileSize checks before writing to them.
     */
    private TextView tvNowConnt;
    private TextView tvNowSize;
    /**
     * Current selection, shared with the bottom-sheet adapter and delivered by confirm; its size
     * is compared with the "size" option.
     */
    private ArrayList<Mulu> nowMulus = new ArrayList<>();
    /**
     * Stack of positions in nowDirList of the folders opened from the directory tab; its size is
     * the depth below the starting listing.
     */
    private List routeList = new ArrayList<>();
    /**
     * Cached formatted total so a newly built bottom sheet can show it straight away.
     */
    private String fileSizeString = "0MB";
    /**
     * Passed with the key "time" to SortComparator for every listing.
     */
    protected SortComparator.SortEnum mSortEnum = SortComparator.SortEnum.DESC;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Window window = this.getWindow();
        View decor = window.getDecorView();
        // Bright Mode
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        mTabLayout = findViewById(R.id.tl_tab);
        mViewPager = findViewById(R.id.vp_page);
        tvSize = findViewById(R.id.tv_size);
        tvConnt = findViewById(R.id.tv_connt);
        tvConnt.setText("数量：0/" + openMode.mOptions.get("size"));
        this.types = openMode.mOptions.getJSONArray("types");
        this.mOptions = openMode.mOptions;
        // Flattens the groups, e.g. [{value:[jpg,png]},{value:[pdf]}] yields typeAll [jpg, png,
        // pdf].
        for (int i = 0; i < this.types.size(); i++) {
            JSONObject typeGroup = (JSONObject) this.types.get(i);
            List typesArrayValue = (List) typeGroup.get("value");
            this.typeAll.addAll(typesArrayValue);
        }
        // API 30 and above request MANAGE_EXTERNAL_STORAGE, older versions READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 权限申请
            permissionHelper = new PermissionHelper(this, this);
            permissionHelper.requestPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, REQ_CODE_STORAGE);
        } else {
            // 权限申请
            permissionHelper = new PermissionHelper(this, this);
            permissionHelper.requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, REQ_CODE_STORAGE);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_CODE_STORAGE: {
                // Every denied entry shows a dialog that cannot be cancelled; confirm opens the
                // storage setting through PermissionUtils and closes this screen, cancel just
                // closes it.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        System.out.println("无权限");
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle("没有权限!");
                        dialog.setMessage("请允许读取手机文件!");
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PermissionUtils.getAllStorage(MainActivity.this);
                                MainActivity.this.finish();
                            }
                        });

                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MainActivity.this.finish();
                            }
                        });
                        dialog.show();
                    }
                }
                // Success is judged on the first result only; an empty result array shows neither
                // the dialog nor the listing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissionsSuccess(requestCode);
                }
            }
        }
    }

    @Override
    public void requestPermissionsSuccess(int requestCode) {
        initView();

        // A non-empty "paths" option selects the fixed listing; otherwise browsing starts at
        // FileUtils.genPath.
        if (this.mOptions != null && this.mOptions.get("paths") != null && this.mOptions.getJSONArray("paths").size() > 0) {
            getCustomDirData();
        } else {
            getDirData(FileUtils.genPath);
        }
    }

    @Override
    public void requestPermissionsFail(int requestCode) {

    }

    private void initView() {

        // The last argument, 0 or 1, is the tab index given to DirFragment.
        dirFragment = new DirFragment(this, nowDirList, 0);
        dirFragment.onDirClickLlistener(new DirFragment.onDirClick() {
            @Override
            public void onDirClickLlistener(Mulu mulu, CheckBox checkBox, TextView smRoute) {
                // The route label belongs to the fragment's view and is captured on the first
                // click, so before that getDirData cannot update it.
                if (mSvRoute == null) {
                    mSvRoute = smRoute;
                }
                // Opening a folder pushes the clicked entry's position in the current listing onto
                // routeList, then reloads nowDirList with that folder's children.
                if (mulu.getDirectory() == true) {
                    for (int i = 0; i < nowDirList.size(); i++) {
                        if (nowDirList.get(i).getPath().equals(mulu.getPath())) {
                            routeList.add(i);
                        }
                    }
                    getDirData(mulu.getPath());
                } else {
                    verifyData(mulu, checkBox, false);
                }
            }
        });
        mListFragment.add(dirFragment);
        categoryFragment = new DirFragment(this, mArrayList, 1);
        categoryFragment.onDirClickLlistener(new DirFragment.onDirClick() {
            @Override
            public void onDirClickLlistener(Mulu mulu, CheckBox checkBox, TextView smRoute) {
                verifyData(mulu, checkBox, false);
            }
        });
        mListFragment.add(categoryFragment);
        mTitles.add("目录");
        mTitles.add("分类");
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        switchTabAdapter = new SwitchTabAdapter(supportFragmentManager, mListFragment, mTitles);
        // A limit of 2 keeps both fragments alive, so refreshAll can update the category tab while
        // the directory tab is showing.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(switchTabAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // 监听TabLayout条目切换
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //要执行的方法（界面的切换已经由系统自己完成）
                mViewPager.setCurrentItem(tab.getPosition());
                mViewPager.requestLayout();
                // Recorded so onBackPressed knows whether the directory tab is in front.
                nowPageIndex = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Runs after the checkbox has already toggled, so isChecked is the new state. E.g. with "size"
     * 3 and three files chosen, ticking a fourth gives 3 <= 3 and the tick is undone; with two
     * chosen, 3 <= 2 is false and the file is added.
     */
    public void verifyData(Mulu mulu, CheckBox checkBox, Boolean bool) {
        if (checkBox.isChecked() && Integer.parseInt(this.mOptions.getString("size")) <= nowMulus.size()) {
            mulu.setChecked(false);
            checkBox.setChecked(false);
            // Shows the configured "toast" text when present, otherwise the default message.
            if ((openMode.mOptions.get("toast") != null && !openMode.mOptions.get("toast").equals(null) && openMode.mOptions.get("size") != "")) {
                Toast.makeText(MainActivity.this, openMode.mOptions.get("toast").toString(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, "不能在选了", Toast.LENGTH_SHORT).show();
            }
        } else if (!checkBox.isChecked()) { // 列表选中移除按钮
            refreshAll(mulu, false);
            // Listings build new Mulu objects for the same file on every reload, so when removal
            // by equals finds nothing the entry is matched by path instead.
            boolean remove = nowMulus.remove(mulu);
            if (remove == false) {
                for (int i = 0; i < nowMulus.size(); i++) {
                    if (nowMulus.get(i).getPath().equals(mulu.getPath())) {
                        nowMulus.remove(i);
                    }
                }
            }
            mulu.setChecked(false);
            CountFileSize();
        } else {
            // Order matters: the item joins nowMulus before the tabs redraw and the totals are
            // recounted.
            nowMulus.add(mulu);
            mulu.setChecked(true);
            refreshAll(mulu, true);
            CountFileSize();
        }
    }

    /**
     * Marks the first row in the directory listing with the same path and redraws only that row;
     * the category tab is updated through refreshSort whether or not the row was found.
     */
    public void refreshAll(Mulu mulu, Boolean bool) {
        for (int i = 0; i < nowDirList.size(); i++) {
            if (nowDirList.get(i).getPath().equals(mulu.getPath())) {
                nowDirList.get(i).setChecked(bool);
                dirFragment.refreshData(i);
                break;
            }
        }
        categoryFragment.refreshSort(mulu, bool);
    }

    /**
     * 计算文件总大小
     */
    public void CountFileSize() {
        // Sums the byte lengths stored by setSizeHolp, e.g. 1,048,576 + 524,288 = 1,572,864 bytes,
        // which FormetFileSize then formats.
        long fileSize = 0;

        for (int i = 0; i < nowMulus.size(); i++) {
            fileSize = fileSize + nowMulus.get(i).getSizeHolp();
        }
        this.fileSizeString = FileUtils.FormetFileSize(fileSize);
        tvSize.setText("大小：" + this.fileSizeString);
        tvConnt.setText("数量：" + nowMulus.size() + "/" + openMode.mOptions.get("size"));
        // The sheet labels are written only once showNowList has created them.
        if (tvNowSize != null) {
            tvNowSize.setText("大小：" + this.fileSizeString);
            tvNowConnt.setText("数量：" + nowMulus.size() + "/" + openMode.mOptions.get("size"));
        }
    }

    /**
     * Rebuilds nowDirList from the "paths" option; a previously chosen file is marked checked
     * again by path so the selection survives the reload.
     */
    private void getCustomDirData() {
        if (nowDirList.size() > 0) {
            nowDirList.clear();
        }
        JSONArray fileDatas = this.mOptions.getJSONArray("paths");

        List<Mulu> arrayList = new ArrayList<>();
        System.out.println(fileDatas);
        for (int i = 0; i < fileDatas.size(); i++) {
            File file = new File(fileDatas.getString(i));
            // With "isDown" false each path is read as a folder and its visible children with an
            // allowed extension are listed; a path whose listFiles returns null is skipped.
            if (!this.mOptions.getBooleanValue("isDown")) {
                File[] files = file.listFiles();
                if (files == null) continue;
                for (int j = 0; j < files.length; j++) {
                    if (typeAll.indexOf(com.blankj.utilcode.util.FileUtils.getFileExtension(files[j])) != -1 && !files[j].isHidden()) {
                        Mulu mulu = new Mulu();
                        mulu.setName(files[j].getName());
                        mulu.setTime(FileUtils.getFileLastModifiedTime(files[j]));
                        mulu.setTimestamp(FileUtils.dateToStamp(FileUtils.getFileLastModifiedTime(files[j])));
                        mulu.setPath(files[j].getPath());

                        mulu.setSize(com.blankj.utilcode.util.FileUtils.getSize(files[j]));
                        mulu.setDirectory(false);
                        mulu.setType(com.blankj.utilcode.util.FileUtils.getFileExtension(files[j]));
                        mulu.setSizeHolp(files[j].length());
                        for (Mulu nowSize : nowMulus) {
                            if (nowSize.getPath().equals(files[j].getPath())) {
                                mulu.setChecked(true);
                            }
                        }
                        arrayList.add(mulu);
                    }
                }
            } else {
                // With "isDown" true each visible path is itself an entry: folders are always
                // added, files only when their extension is in typeAll.
                if (!file.isHidden()) {
                    Mulu mulu = new Mulu();
                    mulu.setName(file.getName());
                    mulu.setTime(FileUtils.getFileLastModifiedTime(file));
                    mulu.setTimestamp(FileUtils.dateToStamp(FileUtils.getFileLastModifiedTime(file)));
                    mulu.setPath(file.getPath());
                    if (file.isDirectory()) {
                        mulu.setSize(null);
                        mulu.setDirectory(true);
                        mulu.setType(null);
                        arrayList.add(mulu);
                    } else {
                        if (typeAll.indexOf(com.blankj.utilcode.util.FileUtils.getFileExtension(file)) != -1) {

                            mulu.setSize(com.blankj.utilcode.util.FileUtils.getSize(file));
                            mulu.setDirectory(false);
                            mulu.setType(com.blankj.utilcode.util.FileUtils.getFileExtension(file));
                            mulu.setSizeHolp(file.length());
                            for (Mulu nowSize : nowMulus) {
                                if (nowSize.getPath().equals(file.getPath())) {
                                    mulu.setChecked(true);
                                }
                            }
                            arrayList.add(mulu);
                        }
                    }
                }
            }
        }
        // Both listings sort by time in mSortEnum order before being appended to the shared list.
        Collections.sort(arrayList, new SortComparator(mSortEnum, "time"));
        nowDirList.addAll(arrayList);
    }


    /**
     * Replaces nowDirList with the children of parentPath. The route label strips genPath from the
     * path, e.g. with a genPath of /sdcard, /sdcard/Download shows Android/Download.
     */
    private void getDirData(String parentPath) {
        this.nowPath = parentPath;
        if (mSvRoute != null) {
            mSvRoute.setText("Android" + parentPath.replace(FileUtils.genPath, ""));
        }

        // The list is cleared before listFiles is tried, so an unreadable folder leaves the
        // listing empty.
        if (nowDirList.size() > 0) {
            nowDirList.clear();
        }
        List<Mulu> arrayList = new ArrayList<>();
        File fileDir = new File(parentPath);
        File[] files = fileDir.listFiles();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            // A name starting with "." counts as hidden and is skipped.
            if (!files[i].getName().substring(0, 1).equals(".")) { // 是否为隐藏文件
                Mulu mulu = new Mulu();
                mulu.setName(files[i].getName());
                mulu.setTime(FileUtils.getFileLastModifiedTime(files[i]));
                mulu.setTimestamp(FileUtils.dateToStamp(FileUtils.getFileLastModifiedTime(files[i])));
                mulu.setPath(files[i].getPath());
                // Folders are always listed so they can be opened; files only when their extension
                // is allowed.
                if (files[i].isDirectory()) {
                    mulu.setSize(null);
                    mulu.setDirectory(true);
                    mulu.setType(null);
                    arrayList.add(mulu);
                } else {
                    if (typeAll.indexOf(com.blankj.utilcode.util.FileUtils.getFileExtension(files[i])) != -1) {
                        mulu.setSize(com.blankj.utilcode.util.FileUtils.getSize(files[i]));
                        mulu.setDirectory(false);
                        mulu.setType(com.blankj.utilcode.util.FileUtils.getFileExtension(files[i]));
                        mulu.setSizeHolp(files[i].length());
                        // Keeps a file ticked if it is already in the selection.
                        for (Mulu nowSize : nowMulus) {
                            if (nowSize.getPath().equals(files[i].getPath())) {
                                mulu.setChecked(true);
                            }
                        }
                        arrayList.add(mulu);
                    }
                }
            }
        }
        Collections.sort(arrayList, new SortComparator(mSortEnum, "time"));
        nowDirList.addAll(arrayList);
    }

    @Override
    public void onBackPressed() {

        // Folder navigation applies only on the directory tab with at least one folder opened;
        // otherwise the default back behaviour runs.
        if (nowPageIndex == 0 && this.routeList.size() > 0) {
            String nowPath = this.nowPath;
            // With fixed paths, leaving the first opened folder returns to the fixed listing
            // instead of that folder's parent.
            if (this.mOptions != null && this.mOptions.get("paths") != null && this.mOptions.getJSONArray("paths").size() > 0 && routeList.size() == 1) {
                if (mSvRoute != null) {
                    mSvRoute.setText("Android");
                }
                getCustomDirData();
                // refreshData is called before the pop, so it still gets the position of the
                // folder being left.
                dirFragment.refreshData(routeList);
                routeList.remove(routeList.size() - 1);
            } else if (nowPath != null && !nowPath.equals(FileUtils.genPath)) {
                File nowDirFile = new File(this.nowPath);
                getDirData(nowDirFile.getParent());
                dirFragment.refreshData(routeList);
                routeList.remove(routeList.size() - 1);
            } else {
                super.onBackPressed();
            }
        } else {

            super.onBackPressed();
        }
    }

    /**
     * Builds the bottom sheet of chosen files once; later calls reuse it, redraw the adapter and
     * switch between the list and the empty view.
     */
    public void showNowList(View view) {

        if (bottomDialog != null) {
            bottomDialog.show();
            nowListAdapter.notifyDataSetChanged();
            if (nowMulus.size() == 0 && noData.getVisibility() == View.GONE) {
                noData.setVisibility(View.VISIBLE);

                nowlistRecyclerView.setVisibility(View.GONE);
            } else {
                noData.setVisibility(View.GONE);
                nowlistRecyclerView.setVisibility(View.VISIBLE);
            }
            return;
        }
        bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.now_list_group, null);
        contentView.getContext();
        bottomDialog.setContentView(contentView);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView
                .getLayoutParams();
        // The sheet spans the screen width minus 16dp and sits 10dp above the bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16f);
        layoutParams.bottomMargin = DensityUtil.dp2px(this, 10f);
        contentView.setLayoutParams(layoutParams);

        bottomDialog.getWindow().setDimAmount(0.5f);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        this.nowlistRecyclerView = contentView.findViewById(R.id.nowlist_recycler_view);
        ((SimpleItemAnimator) nowlistRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        nowlistRecyclerView.setLayoutManager(layoutManager);
        this.noData = contentView.findViewById(R.id.no_data);
        // The adapter works on nowMulus itself, so ticks undone here show up in the main screen's
        // selection.
        nowListAdapter = new DirAdapter(this, nowMulus, noData);
        this.tvNowSize = contentView.findViewById(R.id.tv_now_size);
        this.tvNowConnt = contentView.findViewById(R.id.tv_now_connt);
        tvNowSize.setText("大小：" + fileSizeString);
        tvNowConnt.setText("数量：" + nowMulus.size() + "/" + openMode.mOptions.get("size"));
        if (nowMulus.size() == 0 && noData.getVisibility() == View.GONE) {
            noData.setVisibility(View.VISIBLE);

            nowlistRecyclerView.setVisibility(View.GONE);
        }
        nowListAdapter.onCheckBoxClikListener(new DirAdapter.onCheckBoxClik() {
            @Override
            public void onCheckBoxClikListener(Mulu mulu, CheckBox checkBox) {
                // A tick changed in the sheet goes through the same cap and sync rules as one from
                // the tabs.
                verifyData(mulu, checkBox, true);
            }
        });
        nowlistRecyclerView.setAdapter(nowListAdapter);
        bottomDialog.show();
    }

    /**
     * The callback fires only with a non-empty selection; the screen closes either way.
     */
    public void confirm(View view) {
        if (nowMulus.size() > 0) {
            openMode.mopenMde.onCallBack(nowMulus);
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        // The shared lists are cleared and the sheet is hidden before the activity is torn down.
        nowMulus.clear();
        nowDirList.clear();
        mArrayList.clear();
        mListFragment.clear();
        typeAll.clear();
        if (bottomDialog != null) {
            bottomDialog.hide();
        }
        super.onDestroy();

    }
}
