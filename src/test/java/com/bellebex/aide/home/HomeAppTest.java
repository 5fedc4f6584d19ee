package com.bellebex.aide.home;

import com.bellebex.aide.AppTest;

import org.robolectric.annotation.Config;

/** What the home tests share: a phone-sized screen, on which every list of these screens has room. */
@Config(qualifiers = "w360dp-h640dp")
abstract class HomeAppTest extends AppTest {
}
