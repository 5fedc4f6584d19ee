package com.bellebex.aide.domain;

/**
 * Reply type of a NetWork request that no screen makes; nothing reads its members, so it has none.
 */
public class VideoPlayerResult {
}
