package cn.belrafen.cinema.https;

/**
 * Shared by the token request and the DRM manager; it holds no members.
 */
public interface ApplicationConstant {
}
