package com.app.core.api

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

/**
 * Checks that the given [requiredPermissions] are included in this [PackageInfo.requestedPermissions].
 * Throws [MissingPermissionException] with the first missing permission found.
 * Does nothing if all permissions are present.
 *
 * @param requiredPermissions the list of permissions to check
 *
 * @throws MissingPermissionException if any permission in [requiredPermissions] is not requested
 */
@Throws(MissingPermissionException::class)
fun PackageInfo.checkRequiredPermissions(requiredPermissions: Array<out String>) {
    // A null requestedPermissions (no permissions declared) is treated as an empty set, so any
    // required permission is reported missing.
    val requestedPermissions = requestedPermissions?.toSet().orEmpty()
    // Stops at the first missing entry in array order; an empty requiredPermissions never throws.
    requiredPermissions.firstNotNullOfOrNull { required ->
        required.takeIf { it !in requestedPermissions }
    }?.let { missing ->
        throw MissingPermissionException(missing)
    }
}

/**
 * Retrieves the [PackageInfo] for the specified [packageName], using the appropriate API
 * depending on the Android version:
 *
 * - On Android 13 (API 33) and above, uses [PackageManager.PackageInfoFlags] API.
 * - On earlier versions, falls back to the deprecated [PackageManager.getPackageInfo] method
 *   with specified flags.
 *
 * @param packageName The name of the application package you are interested in.
 * @param flags Optional flags to control what information is included in the returned [PackageInfo].
 *              Defaults to `0` (no flags).
 *
 * @return The [PackageInfo] object containing information about the package.
 *
 * @throws PackageManager.NameNotFoundException if there is no package with the given name is installed.
 */
fun PackageManager.getPackageInfoCompat(
    packageName: String,
    flags: Int = 0
): PackageInfo {
    // API 33 added the PackageInfoFlags overload; the Int overload is deprecated there but still
    // required below it.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Flags widen to Long without change, e.g. 0 becomes 0L.
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, flags)
    }
}
