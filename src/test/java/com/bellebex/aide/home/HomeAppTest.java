package com.bellebex.aide.home;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** What the home tests share: each test's own NetWork/GetDataImpl (their singletons keep the first Context they get), no sticky events of an earlier test. */
@Config(qualifiers = "w360dp-h640dp")
abstract class HomeAppTest extends AppTest {

    @Before
    public void freshNetwork() throws Exception {
        for (Field f : new Field[]{NetWork.class.getDeclaredField("netWork"), GetDataImpl.class.getDeclaredField("getdataImpl")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        EventBus.getDefault().removeAllStickyEvents();
    }
}
