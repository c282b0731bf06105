/*
 * Builds a UserProfileProvider from an Android Context and the shared Executor.
 */
package ru.rustore.sdk.user.profile

import android.content.Context
import ru.rustore.sdk.executor.Executor

public class UserProfileProviderBuilder(
    private val context: Context
) {
    public fun build(): UserProfileProvider {
        // Each call creates a new provider.
        return UserProfileProvider(context, Executor)
    }
}
