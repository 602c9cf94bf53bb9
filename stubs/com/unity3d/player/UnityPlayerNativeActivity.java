// Stand-in for Unity's UnityPlayerNativeActivity: same behaviour as the UnityPlayerActivity stand-in.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
