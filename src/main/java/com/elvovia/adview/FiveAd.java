package com.elvovia.adview;

// マークだけ
public interface FiveAd {
}
