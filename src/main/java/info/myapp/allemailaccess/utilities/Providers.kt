package info.myapp.allemailaccess.utilities

import info.myapp.allemailaccess.R

/**
 * Ids are not contiguous (6 is followed by 7, then 13, 17 and so on), so an entry must never be
 * looked up by list index. Each id must stay unique, since lookups return the first match. List
 * order is the order entries appear in, independent of id. Entries without a country argument take
 * the constructor default.
 */
val providers: List<EmailProvider> = listOf(
    EmailProvider(
        id = 0,
        name = "Gmail",
        description = "Gmail.com email - Google",
        URL = "https://www.gmail.com",
        imageId = R.drawable.gmail_icon
    ),
    EmailProvider(
        id = 1,
        name = "Yahoo Mail",
        description = "Yahoo.com email - Yahoo",
        imageId = R.drawable.yahoo_icon,
        URL = "https://login.yahoo.com/"
    ),
    EmailProvider(
        id = 2,
        name = "AOL Mail",
        description = "Aol.com email",
        imageId = R.drawable.aol_icon,
        country = ProviderCountry.KOREA,
        URL = "https://mail.aol.com"
    ),
    EmailProvider(
        id = 3,
        name = "Zoho",
        description = "Zoho.com email",
        imageId = R.drawable.zoho_icon,
        URL = "https://www.zoho.com/mail/login.html"
    ),

    EmailProvider(
        id = 4,
        name = "Office 365",
        description = "Microsoft Office 365 email",
        imageId = R.drawable.office365_icon,
        URL = "https://login.microsoftonline.com"
    ),
    EmailProvider(
        id = 5,
        name = "Hush Mail",
        description = "Hush.com email",
        imageId = R.drawable.hushmail_icon,
        URL = "https://m.hush.com"
    ),
    EmailProvider(
        id = 7,
        name = "Outlook/Hotmail",
        description = "Outlook/Hotmail/Live email",
        imageId = R.drawable.download_1,
        URL = "https://mail.live.com/mobile/"
    ),
    EmailProvider(
        id = 13,
        name = "QQ Mail",
        description = "QQ/vip.qq/Doxmail - Chinese",
        imageId = R.drawable.qq_icon,
        country = ProviderCountry.CHINA,
        URL = "https://mail.qq.com"
    ),

    EmailProvider(
        id = 17,
        name = "Inbox Mail",
        description = "Inbox.com email",
        imageId = R.drawable.inbox_icon,
        URL = "https://www.inbox.com/xm/login.aspx"
    ),
    EmailProvider(
        id = 18,
        name = "At&T Webmail",
        description = "Att.com email",
        imageId = R.drawable.att_icon,
        URL = "https://websitesmail.att.com/#/login"
    ),
    EmailProvider(
        id = 20,
        name = "Yandex Mail",
        description = "Yandex.com email",
        imageId = R.drawable.yandex_icon,
        URL = "https://mail.yandex.com/"
    ),
    EmailProvider(
        id = 21,
        name = "GoDaddy",
        description = "Personalised GoDaddy email",
        imageId = R.drawable.go_daddy_icon,
        URL = "https://login.secureserver.net/?app=mmail"
    ),
    EmailProvider(
        id = 25,
        name = "Juno Mail",
        description = "Juno.com email",
        imageId = R.drawable.juno_icon,
        URL = "https://webmail.juno.com/cgi-bin/login.cgi?login_type=mrich"

    ),
    EmailProvider(
        id = 31,
        name = "iiNet Mail",
        description = "iinet.net.au email - Australia",
        imageId = R.drawable.inet_icon,
        country = ProviderCountry.AUSTRALIA,
        URL = "https://webmail.iinet.net.au/index.php/mobile"
    ),
    EmailProvider(
        id = 38,
        name = "Rackspace Mail",
        description = "Rackspace.com email",
        imageId = R.drawable.rack_icon,
        URL = "https://mobile.rackspace.com/mobile/"
    ),
    EmailProvider(
        id = 42,
        name = "BT Mail",
        description = "Bt.com email",
        imageId = R.drawable.bt_icon,
        URL = "https://signin1.bt.com/login/emailloginform"
    ),
    EmailProvider(
        id = 43,
        name = "One Mail",
        description = "One.com email",
        imageId = R.drawable.onecom_icon,
        URL = "https://login.one.com/mail"
    ),
    EmailProvider(
        id = 44,
        name = "Centrum Mail",
        description = "Centrum.cz email - Czech",
        imageId = R.drawable.centrum_icon,
        country = ProviderCountry.CZECH,
        URL = "https://m-mail.centrum.cz/"

    ),

    EmailProvider(
        id = 45,
        name = "Sapo Mail",
        description = "Sapo.pt email - Portugese",
        imageId = R.drawable.sapo_icon,
        country = ProviderCountry.PORTUGAL,
        URL = "https://login.sapo.pt/"
    ),
    EmailProvider(
        id = 46,
        name = "Online.nl Mail",
        description = "Online.nl email - Dutch",
        imageId = R.drawable.online_icon,
        country = ProviderCountry.NETHERLANDS,
        URL = "https://webmail.online.nl/"

    ),
    EmailProvider(
        id = 50,
        name = "OptusZoo Mail",
        description = "Optusnet.com.au - Australia",
        imageId = R.drawable.optusnet_icon,
        country = ProviderCountry.AUSTRALIA,
        URL = "https://webmail.optusnet.com.au/index.php/mobile"
    ),
    EmailProvider(
        id = 55,
        name = "au.com",
        description = "au.com - Japan",
        imageId = R.drawable.de_au_com,
        URL = "https://connect.auone.jp/net/vwc/cca_lg_eu_nets/login?targeturl=https%3A%2F%2Fwww.au.com%2F&atloginseq=ON&atloginmode=ON&atltredir=ON"
    ),
    EmailProvider(
        id = 57,
        name = "Daum mail",
        description = "mail.daum.net - Korea",
        imageId = R.drawable.de_icon_daum_mail,
        country = ProviderCountry.KOREA,
        URL = "https://logins.daum.net/accounts/loginform.do?url=https%3A%2F%2Fmail.daum.net%2F"
    ),
    EmailProvider(
        id = 61,
        name = "Proton mail",
        description = "protonmail.com - Korea",
        imageId = R.drawable.de_proton,
        country = ProviderCountry.KOREA,
        URL = "https://account.protonvpn.com/login/"
    ),
    EmailProvider(
        id = 64,
        name = "ProtonMail",
        description = "protonmail.com email",
        imageId = R.drawable.download_11,
        URL = "https://mail.protonmail.com/login"

    ),
    EmailProvider(
        id = 65,
        name = "Tutanota",
        description = "tutanota.com email",
        imageId = R.drawable.download_12,
        URL = "https://mail.tutanota.com/login"

    ),
    EmailProvider(
        id = 66,
        name = "Lycos",
        description = "lycos.com email",
        imageId = R.drawable.download,
        URL = "https://www.mail.lycos.com/"

    ),

    EmailProvider(
        id = 67,
        name = "Fastmail",
        description = "fastmail.com email",
        imageId = R.drawable.download_3,
        URL = "https://www.fastmail.com/login/"
    ),
    EmailProvider(
        id = 68,
        name = "T-Online DE",
        description = "t-online.de email - German",
        imageId = R.drawable.de_icon_t_online_de,
        country = ProviderCountry.GERMANY,
        URL = "https://accounts.login.idm.telekom.com/oauth2/auth?client_id=10LIVESAM30000004901PORTAL00000000000000&state=b3a463b6a81f1a2d8c37d8e1176ef23f702b3083bd6a245983a69cfb03984ad7&claims=%7B%22id_token%22%3A%7B%22urn%3Atelekom.com%3Aall%22%3Anull%7D%7D&nonce=b3a463b6a81f1a2d8c37d8e1176ef23f702b3083bd6a245983a69cfb03984ad7&redirect_uri=https%3A%2F%2Flogin.t-online.de%2Fcallback&logout_uri=https%3A%2F%2Flogin.t-online.de%2Ftelekom_logout&display=popup&scope=openid&response_type=code"
    ),
    EmailProvider(
        id = 69,
        name = "DSL 1&1",
        description = "1und1.de email - German",
        imageId = R.drawable.de_icon_de_11,
        country = ProviderCountry.GERMANY,
        URL = "https://www.1und1.de/login"
    ),
    EmailProvider(
        id = 70,
        name = "vodafone.de",
        description = "vodafone.de email - German",
        imageId = R.drawable.de_icon_de_vodafone,
        country = ProviderCountry.GERMANY,
        URL = "https://login.vodafonemail.de/"
    ),
)

/**
 * Linear scan over the list. Returns null when no entry has the id, so callers must handle a
 * missing provider, for example one removed from the list while its id is still stored. With a
 * duplicate id, only the earlier entry is ever returned.
 */
fun findProviderById(id: Int) = providers.find { id == it.id }
