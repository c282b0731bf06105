/*
 * Stand-in for the RuStore billing SDK (ru.rustore.sdk:billingclient), which no registry here serves:
 * the errors the store reports.
 */
package ru.rustore.sdk.core.exception

public open class RuStoreException(message: String) : RuntimeException(message)

public class RuStoreUserUnauthorizedException : RuStoreException("The user is not signed in to RuStore")

public class RuStoreUserBannedException : RuStoreException("The user is banned in RuStore")

public class RuStoreApplicationBannedException : RuStoreException("The application is banned in RuStore")

public class RuStoreNotInstalledException : RuStoreException("RuStore is not installed")

public class RuStoreOutdatedException : RuStoreException("RuStore needs an update")
