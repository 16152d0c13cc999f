package com.elvovia.adview;

// マークだけ
interface FiveAd {
}
