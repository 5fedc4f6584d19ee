package com.bellebex.aide.pay;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** What the pay tests share: each test's own NetWork/GetDataImpl (their singletons keep the first Context they get). */
abstract class PayAppTest extends AppTest {

    @Before
    public void freshNetwork() throws Exception {
        for (Field f : new Field[]{NetWork.class.getDeclaredField("netWork"), GetDataImpl.class.getDeclaredField("getdataImpl")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        ShadowToast.reset();
    }
}
