// Stand-in for the JPush SDK's TagAliasCallback: told, on the main thread, how setting an alias
// and tags ended (code 0 = done) with the alias and tags that were asked for.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
