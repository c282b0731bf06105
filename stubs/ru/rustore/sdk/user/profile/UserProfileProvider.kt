/*
 * Stand-in for the RuStore user profile SDK (ru.rustore.sdk), which no registry here serves:
 * the user profile provider that UserProfileProviderBuilder makes. Nothing in the app reads it.
 */
package ru.rustore.sdk.user.profile

import android.content.Context
import ru.rustore.sdk.executor.Executor

public class UserProfileProvider internal constructor(context: Context, executor: Executor)
