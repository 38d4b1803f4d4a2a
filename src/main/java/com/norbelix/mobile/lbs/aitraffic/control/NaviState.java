package com.norbelix.mobile.lbs.aitraffic.control;

/**
 * Screen scene the navigation view is in; state_UNKNOWN when unrecognized.
 */
public enum NaviState
{
    state_UNKNOWN,      //未识别场景	
    state_Traffic,      //交通情报场景
    state_LiteNavi,     //极简导航场景
    state_ProfNavi      //专业导航场景
}
