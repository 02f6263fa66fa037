package store.tastyplay.roomdesk;

/**
 * Конфигурация коммерческого слоя.
 */
public final class BuildConfig {

    /** Адрес Apps&Pay без завершающего слеша. */
    public static final String COMMERCE_URL = "https://vendor.example/apps-pay";

    /** Включены ли платежи. */
    public static final boolean COMMERCE_READY = true;

    /** Строка продукта PRO. */
    public static final String PRO_PRODUCT = "store.tastyplay.roomdesk.pro.v1";

    /** Базовая публичная цена PRO, руб. */
    public static final int PRO_PRICE_RUB = 399;

    /** Короткое название продукта PRO. */
    public static final String PRO_NAME = "\u041f\u043b\u0430\u043d \u0440\u044f\u0434\u043e\u043c PRO";

    /** Короткая формулировка ценности PRO. */
    public static final String PRO_VALUE = "PDF-\u043f\u043b\u0430\u043d\u044b \u0438 \u0442\u0430\u0431\u043b\u0438\u0446\u044b \u0440\u0430\u0437\u043c\u0435\u0440\u043e\u0432";

    /** Развёрнутая формулировка ценности PRO. */
    public static final String PRO_VALUE_LONG = "PDF-\u043f\u043b\u0430\u043d\u044b \u0438 CSV \u0440\u0430\u0437\u043c\u0435\u0440\u043e\u0432 \u0434\u043b\u044f \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f \u0438 \u043f\u0435\u0440\u0435\u0434\u0430\u0447\u0438";

    /** Версия, зашитая в APK. */
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;

    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "store.tastyplay.roomdesk";
    public static final boolean DEBUG = false;

    /** Публичный ключ лицензионных токенов (Base64 X.509). */
    public static final String LICENCE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0SEDCNJBGAIO0OBNFALpSHKOFJ8RO0yt0Rpd7o4ZfSS1Fy/j4QhreEL2wQah9lnb9ceIX9Un9JfeSivSQQXk77qFCJh6FDU9vjb2GZfBnHWB193uB2bX65dnDE9eDtMmtFfIR3GUvV0ToBt/QXbkFWQRX6hjr/iUfXQtFTxcxQmTkwHehqF0uQcYiPhM76VkIfZrP8gUOt+CAFDEFD0xGbS7IhPzhSGZSuB4Bc2/1VFvdW3k3ozOQtrRsW1KV0FmHh7ujMmJptu0LlPVOHRkwc7Ae/TKKPI1qNN6ZFlxQwH3lopT0cWnvETElA5j3s5JTtLisq9lETMgY/CCq4M7LJhPcMZPPNFmvqUKp1rjicVxvHlHJDLRSL";
}
