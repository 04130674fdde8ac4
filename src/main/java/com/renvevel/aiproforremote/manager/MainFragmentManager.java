/*
 * Shows one MainFragment at a time in a single container view. It replaces whatever the given
 * FragmentManager holds there with a new instance that MainFragmentFactory builds from an integer
 * id. SetFragmentManager must be called first: it supplies the manager and the container and
 * resets the tracked state. After each replace the current fragment and its id are recorded, and
 * the fragment's title goes to the owning interface. Back presses are passed to the current
 * fragment.
 */
package com.renvevel.aiproforremote.manager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.factory.MainFragmentFactory;

import java.util.HashMap;

public class MainFragmentManager {
    
    static final String TAG = "Aipro-MainFragmentManager";
    
    FragmentManager 		mFragmentManager;
    int 					mViewContainerId;
    /**
     * Maps each id to the fragment most recently built for it; a later build for the same id
     * overwrites the entry.
     */
    private HashMap<Integer, MainFragment> mFragments;
    boolean                mbHaveFragment;
    public MainFragment    mCurrentFragment;
    /**
     * Starts at -1 (see initMember), meaning nothing shown yet; only addNewFragment updates it.
     */
    public int             mCurrentFragmentId;
    MainFragmentManagerInterface mainFragmentManagerInterface;    // 父类需要实现的接口
    
    public static enum Fragment_Name {
        FRAGMENT_NULL,
        FRAGMENT_SYNC,
        FRAGMENT_LOCALFILE,
        FRAGMENT_REMOTE,
        FRAGMENT_CLOUDSOURCE,
        FRAGMENT_SHARED
    }
    
    public MainFragmentManager(MainFragmentManagerInterface mainFragmentManagerInterface) {
        this.mainFragmentManagerInterface = mainFragmentManagerInterface;
    }
    
    void Logd(String msg) {
        BaseApplication.Logd(TAG, msg);
    }
    
    void Loge(String msg) {
        BaseApplication.Loge(TAG, msg);
    }
    
    // 初始化成员变量
    void initMember() {
        // Calling SetFragmentManager again drops all earlier records, so the next addFragment
        // replaces even if it asks for the id shown before.
        mFragments = new HashMap<Integer, MainFragment>();
        mbHaveFragment = false;
        mCurrentFragmentId = (-1);
        mCurrentFragment = null;
    }
 
    /**
     * 设置FragmentManager
     * @param fmgr
     * @param viewId
     */
    public void SetFragmentManager(FragmentManager fmgr, int viewId) {
        mFragmentManager = fmgr;
        mViewContainerId = viewId;
        initMember();
    }
    
    /**
     * 添加fragment
     * @param fragmentId
     */
    public void addFragment(int fragmentId) {
        // Nothing is done without a manager. addNewFragment has no such check, and a null manager
        // there throws inside its try and is only printed.
        if(mFragmentManager == null) {
            Loge("Your forget SetFragmentManager for MainFragmentManager, So it's can work normal");
            return ;
        }
        
        // Asking for the fragment already shown does nothing. The id is recorded once the replace
        // is committed, so a failed replace can be asked for again.
        if (mCurrentFragmentId == fragmentId) {
        	return;
        }
        addNewFragment(fragmentId);
    }
    
    /**
     * Always builds a fresh fragment from the factory and replaces, with no same-id check.
     * Exceptions are printed and swallowed, so fields set after the failing step keep their old
     * values.
     */
    public void addNewFragment(int fragmentId) {
        try {
            System.out.println("++++++ LHP MainFragmentManager addFragment -> addNewFragment");
            MainFragment mainFragment = MainFragmentFactory.getFunctionItem(fragmentId);
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(mViewContainerId, mainFragment); // 替换Fragment
            fragmentTransaction.commit(); // 提交Fragment事务
            mCurrentFragmentId = fragmentId;
            mCurrentFragment = mainFragment;
            // The title is set only after the commit is queued. If setTitle throws, the id and
            // fragment are already recorded but the map entry is not.
            mainFragmentManagerInterface.setTitle(mCurrentFragment.getmFragmentTitle()); // 更新标题
            mFragments.put(fragmentId, mainFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same steps as addNewFragment, but it commits with commitAllowingStateLoss, which does not
     * throw when the host's state has already been saved; the change can then be lost if that
     * state is restored. mCurrentFragmentId keeps its old value, so a following addFragment with
     * this id still performs a replace.
     */
    public void addNewFragmentAllowingStateLoss(int fragmentId) {
        try {
            MainFragment mainFragment = MainFragmentFactory.getFunctionItem(fragmentId);
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(mViewContainerId, mainFragment); // 替换Fragment
            fragmentTransaction.commitAllowingStateLoss(); // 提交Fragment事务
            mCurrentFragment = mainFragment;
            mainFragmentManagerInterface.setTitle(mCurrentFragment.getmFragmentTitle()); // 更新标题
            mFragments.put(fragmentId, mainFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 有些界面需要处理退回事件
     * @return 处理成功与否
     */
    public boolean onBack() {
        // Needs a fragment to have been added first, because before that mCurrentFragment is null
        // and this throws NullPointerException. The result is whatever the current fragment's
        // onBack returns.
        return mCurrentFragment.onBack();
    }
    
    /**
     * 获取当前Fragment
     */
    public MainFragment getMainFragment() {
        return mCurrentFragment;
    }
}
