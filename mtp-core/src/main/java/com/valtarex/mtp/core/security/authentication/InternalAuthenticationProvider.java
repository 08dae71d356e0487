package com.valtarex.mtp.core.security.authentication;

import com.valtarex.mtp.commons.json.JsonUtil;
import com.valtarex.mtp.core.generic.data.repository.Filter;
import com.valtarex.mtp.core.generic.service.DomainService;
import com.valtarex.mtp.core.generic.service.DomainServiceFactory;
import com.valtarex.mtp.core.generic.service.support.DefaultDomainService;
import com.valtarex.mtp.core.model.exception.MtpCoreError;
import com.valtarex.mtp.core.model.exception.MtpCoreRuntimeException;
import com.valtarex.mtp.core.module.tenant.TenantService;
import com.valtarex.mtp.core.security.TenancyAuthenticationToken;
import com.valtarex.mtp.core.security.authorization.CgaFilter;
import com.valtarex.mtp.core.security.authorization.Permission;
import com.valtarex.mtp.core.security.usermanagement.UserDetailsAccessor;
import com.valtarex.mtp.core.util.FilterUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class InternalAuthenticationProvider implements AuthenticationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(InternalAuthenticationProvider.class);

    @Autowired
    private DomainServiceFactory domainServiceFactory;

    @Autowired
    private UserDetailsAccessor userDetailsAccessor;

    @Autowired
    TenantService tenantService;

    /**
     * Message of the BadCredentialsException thrown on a wrong password; the session validation
     * action also logs it.
     */
    public static String INVALID_CREDENTIALS_MSG = "Invalid Credentials";

    /**
     * This is one backslash, the separator between tenant and user.
     */
    private static String SEPARATOR = "\\";

    /**
     * The encoder compares a submitted value against the stored hash; the qualifier picks the bean
     * named cryptoPasswordEncoder.
     */
    @Autowired
    @Qualifier("cryptoPasswordEncoder")
    private PasswordEncoder encoder;

    @Override
    public Authentication authenticate(Authentication authentication) {
        LOGGER.info("Authenticating Internal Users");
        String name = authentication.getName();
        // Missing credentials fail at once, before any user lookup.
        if(authentication.getCredentials()==null) {
            throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
        }
        String password = authentication.getCredentials().toString();

        // The service is later cast to DefaultDomainService for its three-argument getPage, so the
        // "users" service must be of that type.
        DomainService service = domainServiceFactory.get("users");

        // A null result means the name held more than two backslash-separated parts.
        String[] domain=getDomainInfo(name);

        if(domain==null) {
            throw new MtpCoreRuntimeException(MtpCoreError.SECURITY_INVALID_CREDENTIALS);
        }

        // For "acme\bob", tenantId is the id the tenant service returns for "acme", and username
        // is "bob".
        String tenantId=domain[0];
        String username=domain[1];

        Filter filter = new Filter();
        // Values are escaped for single-quoted literals. providerType may be "Internal", empty or
        // null, so users stored without a provider also count as internal.
        filter.setQuery("{"+"username"+" :'"+ FilterUtils.escapeQueryValue(username) +"',"+
                         "_tenant"+":'"+ FilterUtils.escapeQueryValue(tenantId) +"',"+
                         "providerType"+":"+"{ $in: ['"+ "Internal" +"','',null] }  }");

        // Three rows are enough to tell one match from several, and getTotalElements still reports
        // the full count.
        Page<JsonNode> users = ((DefaultDomainService) service).getPage(new PageRequest(0,3), filter,true);

        JsonNode usr = null;
        // With no match or several matches this returns null, so the manager may try other
        // providers. Only a single match with a wrong password throws.
        if(users.getTotalElements() == 1) {
            // The record's password field is read with get, so it is expected to be present.
            usr = users.getContent().get(0);
            // The stored hash is accepted if it matches either the SHA-256 hex of the password or
            // the raw password.
            String shaPasswrd = DigestUtils.sha256Hex(password);
            // For password "secret", the encoder is tried first against sha256Hex("secret") and
            // then against "secret" itself. Only when both fail is the attempt rejected.
            if (!encoder.matches(shaPasswrd,usr.get("password").asText()) && !encoder.matches(password,usr.get("password").asText())) {
                LOGGER.warn("Username : {} : invalid password",username);
                throw new BadCredentialsException(INVALID_CREDENTIALS_MSG);
            }
            return buildToken(usr,tenantId);
        }

        // This warning covers both the zero and the several-match cases, told apart by the logged
        // count.
        LOGGER.warn("Username : {} : invalid authentication attempt, objects found {}", username, users.getTotalElements());
        return null;
    }

    /**
     * Looks up permissions and roles by the user's _id and builds a token whose principal is a
     * Spring User carrying the stored username and password hash.
     */
    protected TenancyAuthenticationToken buildToken(JsonNode userNode, String tenantId) {
        String username = userNode.path("username").asText();
        String password = userNode.path("password").asText();

        Iterable<JsonNode> userPermissions=userDetailsAccessor.getUserPermissions(userNode.path("_id").asText());
        Iterable<JsonNode> userRoles=userDetailsAccessor.getUserRoles(userNode.get("_id").asText());

        // userPermissions is iterated twice, so it must allow repeated iteration. Only permissions
        // whose filter is text become active filters.
        List<CgaFilter> activeFilters = StreamSupport.stream(userPermissions.spliterator(), false).filter((JsonNode nd) -> nd.path("filter").isTextual()).map(this::extractFilterInfo).collect(Collectors.toList());

        List<GrantedAuthority> authorities = StreamSupport.stream(userPermissions.spliterator(), false).map((JsonNode perm) -> new SimpleGrantedAuthority(perm.path("programmaticName").asText())).collect(Collectors.toList());

        // Role authorities follow the permission authorities in the same list.
        userRoles.forEach(roleNode -> authorities.add(new SimpleGrantedAuthority(roleNode.path("programmaticName").asText())));

        // The four true flags mark the account as enabled, unexpired, with unexpired credentials
        // and unlocked.
        User usrInfo = new User(username, password, true, true, true, true, authorities);

        // The token carries the stored password hash as its credentials, not the submitted
        // password.
        TenancyAuthenticationToken token = new TenancyAuthenticationToken(usrInfo,password,authorities);
        // The details hold remoteAddress and sessionId, or are empty outside a request.
        token.setDetails(getRequestDetails());
        // The tenant is the resolved id from getDomainInfo, not the record's own tenant field.
        token.setTenant(tenantId);
        token.setActiveFilters(activeFilters);
        return token;
    }

    /**
     * Maps a permission record to a CgaFilter holding its path and filter. A conversion failure
     * ends the whole authentication with an internal server error rather than skipping that
     * permission.
     */
    private CgaFilter extractFilterInfo(JsonNode permissionNode) {
        Permission permission = null;

        try {
            permission = JsonUtil.toValueType(permissionNode, Permission.class);
            return new CgaFilter(permission.getPath(), permission.getFilter());
        } catch (JsonProcessingException e) {
            LOGGER.error("Error processing Permission Node", e);
            throw new MtpCoreRuntimeException(MtpCoreError.HTTP_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Outside a request, currentRequestAttributes throws IllegalStateException. This is logged,
     * and an empty map is returned.
     */
    private Map<String,String> getRequestDetails() {
        Map<String,String> results = new HashMap<>();
        try {
            // The request attributes are fetched again for each value; inside a request they are
            // the same object each time.
            if(RequestContextHolder.currentRequestAttributes()!=null) {
                String ipAddress = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest()
                        .getRemoteAddr();
                String sessionId = RequestContextHolder.currentRequestAttributes().getSessionId();
                results.put("remoteAddress", ipAddress);
                results.put("sessionId", sessionId);
            }
        }catch (IllegalStateException e) {
            LOGGER.error("Error accessing request information",e);
        }
        return results;
    }

    /**
     * Returns tenant id and username, or null for too many parts. Examples: "acme\bob" gives the
     * id of "acme" and "bob"; "bob" and "\bob" both give the top tenant and "bob"; "a\b\c" stops
     * at the third token and returns null. StringTokenizer skips empty tokens, so "acme\\bob"
     * behaves like "acme\bob", and "acme\" yields one token, leaving the username null.
     */
    private String[] getDomainInfo(String name) {
        String domain[]=new String[2];
        if(name.contains(SEPARATOR)&&!name.startsWith(SEPARATOR)) {
            int i=0;
            StringTokenizer st=new StringTokenizer(name, SEPARATOR);
            while(st.hasMoreElements()) {
                // A third token would overflow the two-slot array, so the name is rejected
                // instead.
                if(i==domain.length) {
                    return null;
                }
                domain[i]=(String) st.nextElement();
                i++;
            }
            // The first part is a tenant name and is replaced by the id the tenant service returns
            // for it.
            domain[0] = tenantService.getTenantId(domain[0]);
            return domain;
        }
        domain[0]=tenantService.getTopTenant();
        // A leading backslash is dropped once, so "\bob" becomes "bob" under the top tenant.
        domain[1]=!name.startsWith(SEPARATOR)?name:name.substring(1);
        return domain;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Only exact UsernamePasswordAuthenticationToken instances are handled, not subclasses.
        return authentication.equals(UsernamePasswordAuthenticationToken.class);
    }

}
