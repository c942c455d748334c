/* SsoServerController 未登录视图(default 及各主题的 login.html)共用：密码以 md5 摘要提交到 /sso/doLogin，登录后重载 /sso/auth */
function doLogin() {
    var body = new URLSearchParams();
    body.append('name', document.getElementById('name').value);
    body.append('pwd', md5(document.getElementById('pwd').value));
    fetch('doLogin', {method: 'POST', body: body}).then(function (res) { return res.json(); }).then(function (res) {
        if (res.code === 200) {
            location.reload();   // 已登录：/sso/auth 带 ticket 重定向回 redirect
        } else {
            document.getElementById('msg').innerText = res.msg;
        }
    });
}
