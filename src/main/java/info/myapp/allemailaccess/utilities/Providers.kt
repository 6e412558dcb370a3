/*
 * Holds a fixed catalogue of webmail services and a lookup over it. Each EmailProvider entry pairs
 * a numeric id with a display title, a subtitle, a drawable resource for its icon and the sign-in
 * page to open, and some entries also set a providerCountry. The list is built once as a top-level
 * read-only value, so every caller shares the same instances. findProviderById is the only way
 * this file offers to get from a stored id back to an entry. Ids, not list positions, are the key:
 * entries are kept in ascending id order, but the ids skip many numbers.
 */
package info.myapp.allemailaccess.utilities

import info.myapp.allemailaccess.R

/**
 * Entries use named arguments, so the varying order of icon and url between entries has no effect
 * on which field gets which value. Ids must stay unique because the lookup below returns the first
 * match, so a duplicate id would make the later entry unreachable by id. Positions differ from
 * ids: with 31 entries, the one with id 70 sits at index 30, so this list must not be indexed with
 * an id. Where providerCountry is left out, EmailProvider's own default applies. Reusing an id
 * that was dropped would make any id saved earlier resolve to a different service.
 */
val providers: List<EmailProvider> = listOf(
    EmailProvider(
        id = 0,
        title = "Gmail",
        subtitle = "Gmail.com email - Google",
        url = "https://www.gmail.com",
        icon = R.drawable.gmail_icon
    ),
    EmailProvider(
        id = 1,
        title = "Yahoo Mail",
        subtitle = "Yahoo.com email - Yahoo",
        icon = R.drawable.yahoo_icon,
        url = "https://login.yahoo.com/"
    ),
    EmailProvider(
        id = 2,
        title = "AOL Mail",
        subtitle = "Aol.com email",
        icon = R.drawable.aol_icon,
        providerCountry = ProviderCountry.KOREA,
        url = "https://mail.aol.com"
    ),
    EmailProvider(
        id = 3,
        title = "Zoho",
        subtitle = "Zoho.com email",
        icon = R.drawable.zoho_icon,
        url = "https://www.zoho.com/mail/login.html"
    ),

    EmailProvider(
        id = 4,
        title = "Office 365",
        subtitle = "Microsoft Office 365 email",
        icon = R.drawable.office365_icon,
        url = "https://login.microsoftonline.com"
    ),
    EmailProvider(
        id = 5,
        title = "Hush Mail",
        subtitle = "Hush.com email",
        icon = R.drawable.hushmail_icon,
        url = "https://m.hush.com"
    ),
    EmailProvider(
        id = 7,
        title = "Outlook/Hotmail",
        subtitle = "Outlook/Hotmail/Live email",
        icon = R.drawable.download_1,
        url = "https://mail.live.com/mobile/"
    ),
    EmailProvider(
        id = 13,
        title = "QQ Mail",
        subtitle = "QQ/vip.qq/Doxmail - Chinese",
        icon = R.drawable.qq_icon,
        providerCountry = ProviderCountry.CHINA,
        url = "https://mail.qq.com"
    ),

    EmailProvider(
        id = 17,
        title = "Inbox Mail",
        subtitle = "Inbox.com email",
        icon = R.drawable.inbox_icon,
        url = "https://www.inbox.com/xm/login.aspx"
    ),
    EmailProvider(
        id = 18,
        title = "At&T Webmail",
        subtitle = "Att.com email",
        icon = R.drawable.att_icon,
        url = "https://websitesmail.att.com/#/login"
    ),
    EmailProvider(
        id = 20,
        title = "Yandex Mail",
        subtitle = "Yandex.com email",
        icon = R.drawable.yandex_icon,
        url = "https://mail.yandex.com/"
    ),
    EmailProvider(
        id = 21,
        title = "GoDaddy",
        subtitle = "Personalised GoDaddy email",
        icon = R.drawable.go_daddy_icon,
        url = "https://login.secureserver.net/?app=mmail"
    ),
    EmailProvider(
        id = 25,
        title = "Juno Mail",
        subtitle = "Juno.com email",
        icon = R.drawable.juno_icon,
        url = "https://webmail.juno.com/cgi-bin/login.cgi?login_type=mrich"

    ),
    EmailProvider(
        id = 31,
        title = "iiNet Mail",
        subtitle = "iinet.net.au email - Australia",
        icon = R.drawable.inet_icon,
        providerCountry = ProviderCountry.AUSTRALIA,
        url = "https://webmail.iinet.net.au/index.php/mobile"
    ),
    EmailProvider(
        id = 38,
        title = "Rackspace Mail",
        subtitle = "Rackspace.com email",
        icon = R.drawable.rack_icon,
        url = "https://mobile.rackspace.com/mobile/"
    ),
    EmailProvider(
        id = 42,
        title = "BT Mail",
        subtitle = "Bt.com email",
        icon = R.drawable.bt_icon,
        url = "https://signin1.bt.com/login/emailloginform"
    ),
    EmailProvider(
        id = 43,
        title = "One Mail",
        subtitle = "One.com email",
        icon = R.drawable.onecom_icon,
        url = "https://login.one.com/mail"
    ),
    EmailProvider(
        id = 44,
        title = "Centrum Mail",
        subtitle = "Centrum.cz email - Czech",
        icon = R.drawable.centrum_icon,
        providerCountry = ProviderCountry.CZECH,
        url = "https://m-mail.centrum.cz/"

    ),

    EmailProvider(
        id = 45,
        title = "Sapo Mail",
        subtitle = "Sapo.pt email - Portugese",
        icon = R.drawable.sapo_icon,
        providerCountry = ProviderCountry.PORTUGAL,
        url = "https://login.sapo.pt/"
    ),
    EmailProvider(
        id = 46,
        title = "Online.nl Mail",
        subtitle = "Online.nl email - Dutch",
        icon = R.drawable.online_icon,
        providerCountry = ProviderCountry.NETHERLANDS,
        url = "https://webmail.online.nl/"

    ),
    EmailProvider(
        id = 50,
        title = "OptusZoo Mail",
        subtitle = "Optusnet.com.au - Australia",
        icon = R.drawable.optusnet_icon,
        providerCountry = ProviderCountry.AUSTRALIA,
        url = "https://webmail.optusnet.com.au/index.php/mobile"
    ),
    EmailProvider(
        id = 55,
        title = "au.com",
        subtitle = "au.com - Japan",
        icon = R.drawable.de_au_com,
        url = "https://connect.auone.jp/net/vwc/cca_lg_eu_nets/login?targeturl=https%3A%2F%2Fwww.au.com%2F&atloginseq=ON&atloginmode=ON&atltredir=ON"
    ),
    EmailProvider(
        id = 57,
        title = "Daum mail",
        subtitle = "mail.daum.net - Korea",
        icon = R.drawable.de_icon_daum_mail,
        providerCountry = ProviderCountry.KOREA,
        url = "https://logins.daum.net/accounts/loginform.do?url=https%3A%2F%2Fmail.daum.net%2F"
    ),
    EmailProvider(
        id = 61,
        title = "Proton mail",
        subtitle = "protonmail.com - Korea",
        icon = R.drawable.de_proton,
        providerCountry = ProviderCountry.KOREA,
        url = "https://account.protonvpn.com/login/"
    ),
    EmailProvider(
        id = 64,
        title = "ProtonMail",
        subtitle = "protonmail.com email",
        icon = R.drawable.download_11,
        url = "https://mail.protonmail.com/login"

    ),
    EmailProvider(
        id = 65,
        title = "Tutanota",
        subtitle = "tutanota.com email",
        icon = R.drawable.download_12,
        url = "https://mail.tutanota.com/login"

    ),
    EmailProvider(
        id = 66,
        title = "Lycos",
        subtitle = "lycos.com email",
        icon = R.drawable.download,
        url = "https://www.mail.lycos.com/"

    ),

    EmailProvider(
        id = 67,
        title = "Fastmail",
        subtitle = "fastmail.com email",
        icon = R.drawable.download_3,
        url = "https://www.fastmail.com/login/"
    ),
    EmailProvider(
        id = 68,
        title = "T-Online DE",
        subtitle = "t-online.de email - German",
        icon = R.drawable.de_icon_t_online_de,
        providerCountry = ProviderCountry.GERMANY,
        url = "https://accounts.login.idm.telekom.com/oauth2/auth?client_id=10LIVESAM30000004901PORTAL00000000000000&state=b3a463b6a81f1a2d8c37d8e1176ef23f702b3083bd6a245983a69cfb03984ad7&claims=%7B%22id_token%22%3A%7B%22urn%3Atelekom.com%3Aall%22%3Anull%7D%7D&nonce=b3a463b6a81f1a2d8c37d8e1176ef23f702b3083bd6a245983a69cfb03984ad7&redirect_uri=https%3A%2F%2Flogin.t-online.de%2Fcallback&logout_uri=https%3A%2F%2Flogin.t-online.de%2Ftelekom_logout&display=popup&scope=openid&response_type=code"
    ),
    EmailProvider(
        id = 69,
        title = "DSL 1&1",
        subtitle = "1und1.de email - German",
        icon = R.drawable.de_icon_de_11,
        providerCountry = ProviderCountry.GERMANY,
        url = "https://www.1und1.de/login"
    ),
    EmailProvider(
        id = 70,
        title = "vodafone.de",
        subtitle = "vodafone.de email - German",
        icon = R.drawable.de_icon_de_vodafone,
        providerCountry = ProviderCountry.GERMANY,
        url = "https://login.vodafonemail.de/"
    ),
)

/**
 * Walks the list from the start and returns the first entry whose id equals the argument, or null
 * when none does, so the inferred return type is EmailProvider? and callers must handle null. For
 * example, findProviderById(7) checks ids 0 through 5 and returns the entry at index 6.
 * findProviderById(6) scans all 31 entries and returns null, because 6 is one of the skipped ids.
 * Negative or very large ids behave the same way and yield null. The search is linear, costing at
 * most 31 comparisons per call at this list size.
 */
fun findProviderById(id: Int) = providers.find { id == it.id }
