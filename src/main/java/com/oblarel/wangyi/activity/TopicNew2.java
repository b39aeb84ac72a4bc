package com.oblarel.wangyi.activity;

/**
 * TopicNew2:专题子项列表(new2)，BaseActivity已把专题id交给News_Blocks_id
 */
public class TopicNew2 extends TopicNew {
}
